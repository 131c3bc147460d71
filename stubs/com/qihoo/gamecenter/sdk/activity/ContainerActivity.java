/*
 * Stand-in for the game-center SDK's screen host (its sign-in and billing screens are not rebuilt; nothing is shown).
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
