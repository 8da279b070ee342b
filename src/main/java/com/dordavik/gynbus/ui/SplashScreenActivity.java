/*
 * Shows a splash screen while CreateAppTask prepares the app, with callbacks that reveal and
 * advance a progress bar. When that task finishes, the screen checks for an online database
 * update. If there is one, it shows an update frame with an animated bus and runs
 * UpdateDatabaseTask, whose progress drives a second bar. Otherwise it goes straight on. Either
 * path opens the home screen and then finishes the splash.
 */
package com.dordavik.gynbus.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dordavik.gynbus.R;
import com.dordavik.gynbus.tasks.CreateAppTask;
import com.dordavik.gynbus.tasks.UpdateDatabaseTask;
import com.dordavik.gynbus.update.BancoUpdater;
import com.dordavik.gynbus.util.Commons;

public class SplashScreenActivity extends Activity implements CreateAppTask.OnTaskCompleted {
    private ProgressBar mSplashProgressBar;

    private FrameLayout frameLayout;
    private ImageView imageBus;
    private ProgressBar updateProgressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        mSplashProgressBar = findViewById(R.id.SplashProgressBar);
        frameLayout = findViewById(R.id.update_frame);
        imageBus = findViewById(R.id.image_bus);
        updateProgressBar = findViewById(R.id.update_progress_bar);

        // Both progress indicators start hidden; onTaskInited and onTaskFinished reveal them
        // later.
        frameLayout.setVisibility(View.GONE);
        mSplashProgressBar.setVisibility(View.GONE);
        // CARREGA BANCO ASSINCRONAMENTE
        new CreateAppTask(this, this).execute();

    }

    private void startApp() {
        Commons.gotoHome(this);
    }

    private void startUpdateDatabase() {
        UpdateDatabaseTask updateDatabaseTask = new UpdateDatabaseTask(this) {
            @Override
            protected void onProgressUpdate(final Integer... values) {
                // Each progress update is posted to the UI thread before the bar is touched; only
                // the first value passed by the task is used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressBar.setProgress(values[0]);
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Stops the bus animation started in onTaskFinished before leaving.
                imageBus.clearAnimation();
                startApp();
                // Fecha splash screen
                finish();
            }
        };
        updateDatabaseTask.execute();
    }


    /**
     * Começa a aplicação.
     */
    @Override
    public void onTaskFinished() {

        // CHECA ATUALIZAÇÃO
        if (BancoUpdater.hasOnlineUpdate(this)) {
            // MOSTRA  FRAME UPDATE
            frameLayout.setVisibility(View.VISIBLE); // ALTERA PARA VISIBLE
            // ANIMA ÔNIBUS 
            final Animation animation = AnimationUtils.loadAnimation(this, R.anim.bus_animation);
            // The animation keeps running until the update task's onPostExecute clears it.
            imageBus.startAnimation(animation);
            // ATUALIZA O BANCO
            startUpdateDatabase();
        } else {
            startApp();
            finish();
        }
    }

    /**
     * Mostra progressBar.
     */
    @Override
    public void onTaskInited() {
        mSplashProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Task em progresso.
     */
    @Override
    public void onTaskProgress(Integer progress) {
        // The animated setProgress overload exists only from API 24, so older devices set the
        // value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSplashProgressBar.setProgress(progress, true); // ANIMA BARRA
        } else { // PULA PARA NÚMERO ATUAL
            mSplashProgressBar.setProgress(progress);
        }
    }
}
