// Declares the framework's android.os.Bundle as a parcelable for aidl (no framework.aidl here).
package android.os;

parcelable Bundle;
