// Stand-in for the Facebook SDK's Profile: the stand-in sign-in keeps no profile.
package com.facebook;

public class Profile {
}
