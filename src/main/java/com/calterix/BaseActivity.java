package com.calterix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Activity with a sliding menu: the layout given to setContentView becomes the menu's content,
 * and the action bar's home button opens and closes the menu.
 */
public class BaseActivity extends AppCompatActivity {
    private int mTitleRes;
    private SlidingMenu mSlidingMenu;

    public BaseActivity(int titleRes) {
        mTitleRes = titleRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(mTitleRes);
        mSlidingMenu = new SlidingMenu(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.addView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false), 0);
        super.setContentView(mSlidingMenu);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            mSlidingMenu.toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
