package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for the Qihoo 360 game SDK (not the real library): the SDK's own screen, named as the
 * target of the request Intent. The stand-in's Matrix.execute answers directly, so it is never
 * started.
 */
public class ContainerActivity extends Activity {
}
