package com.talmelin.htd.drawworldsoccer2018;

import com.talmelin.htd.htdv2_1.SplashActivity;

public class MainActivity extends SplashActivity {

//Return APP_KEY from String resource
    @Override
    public int getAppKey(){
    // Returns the resource id, not the key text; callers get an int and look the string up
    // themselves.
    return R.string.app_key;
    }
//Return APP_NAME from String resource
    @Override
    public int getAppName(){
    // Also a resource id. The other screens read it back from the "App name" preference and pass
    // it to setText(int).
    return R.string.app_name;
    }
}
