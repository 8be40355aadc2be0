/*
 * Launches the ad-wall screen by starting JfqMainActivity with an explicit intent, built from the
 * game context and started through the app object.
 */
package com.netease.doctor.adwall;

import android.content.Intent;

import com.netease.doctor2.DoctorTheGame;
import com.netease.jfq.main.JfqMainActivity;

public class Ntes {
    // 跳转到积分墙Activity
    public static void enterAdWallNtes() {
        Intent intent = new Intent(DoctorTheGame.getContext(), JfqMainActivity.class);
        DoctorTheGame.getApp().startActivity(intent);
    }
}
