package app.master.boostmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.master.boostmaster.R;

import master.app.libad.AdLoader;

/**
 * Where Back from a finished clean, boost or cooling leads. When the finished screen did not show
 * its full-screen ad, its key comes in the "fullscreen_adkey" extra and the ad is shown here once.
 * The screen lists the three tools, each opening its screen. Back goes home.
 */
public class OptimizeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimize);
        initViews();
        // Only on the first creation, so a recreated screen does not show the ad again.
        if (savedInstanceState == null && getIntent().hasExtra("fullscreen_adkey")) {
            showFullscreenAd(getIntent().getIntExtra("fullscreen_adkey", 0));
        }
    }

    private void initViews() {
        findViewById(R.id.optimize_back).setOnClickListener(this);
        findViewById(R.id.optimize_clean).setOnClickListener(this);
        findViewById(R.id.optimize_boost).setOnClickListener(this);
        findViewById(R.id.optimize_cpu).setOnClickListener(this);
    }

    private void showFullscreenAd(int adKey) {
        try {
            AdLoader.getInstance().showFullscreenAd(adKey, 5, 10, "non_unlock_screen");
        } catch (AdLoader.AdException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optimize_back:
                onBackPressed();
                break;
            case R.id.optimize_clean:
                startActivity(new Intent(this, CleanActivity.class));
                break;
            case R.id.optimize_boost:
                startActivity(new Intent(this, MemBoostActivity.class));
                break;
            case R.id.optimize_cpu:
                startActivity(new Intent(this, CpuCoolActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to the existing home screen and clears whatever lies above it.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
