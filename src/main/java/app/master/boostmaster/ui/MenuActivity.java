package app.master.boostmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.master.boostmaster.R;

/**
 * Settings menu. It opens the screens that nothing else opens: the temperature unit settings and
 * About, which shows the "target" extra as its header. Back closes it.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.menu_back).setOnClickListener(this);
        findViewById(R.id.menu_temp_unit).setOnClickListener(this);
        findViewById(R.id.menu_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_back:
                finish();
                break;
            case R.id.menu_temp_unit:
                startActivity(new Intent(this, TempUnitActivity.class));
                break;
            case R.id.menu_about:
                Intent intent = new Intent(this, AboutActivity.class);
                intent.putExtra("target", getString(R.string.menu_about_header));
                startActivity(intent);
                break;
        }
    }
}
