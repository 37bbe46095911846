/*
 * A launcher showing one button built in code; a click calls VKSdk.login and opens MainActivity
 * only if VKSdk reports a signed-in user right then, so a sign-in that finishes later opens
 * nothing.
 */
package com.velverio.vkmudickendobi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.vk.sdk.VKSdk;

/** The launcher: its one button signs in through VKSdk and opens MainActivity. */
public class Login extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnLogin = new Button(this);
        btnLogin.setText("Log in with VK");
        btnLogin.setOnClickListener(v -> {
            VKSdk.login(this);
            if (VKSdk.isLoggedIn())
                startActivity(new Intent(this, MainActivity.class));
        });
        setContentView(btnLogin);
    }
}
