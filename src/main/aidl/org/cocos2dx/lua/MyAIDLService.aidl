package org.cocos2dx.lua;

// Binder interface of MyAlarmService: local notifications for the game.
interface MyAIDLService {
    void AddLocalNtf(String title, String msg, int time, String tag, int dayinterval);
    void DelLocalNtf(String tag);
    void RestartMainApp();
}
