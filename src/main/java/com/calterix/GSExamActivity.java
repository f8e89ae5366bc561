/*
 * Opens the student's database, reads the exam category from the launching intent, and shows two
 * fixed pages, pending and completed, under a title indicator. The pages read catid and sqd
 * through getInstance, so this activity must be created before they use them. The refresh menu
 * item tells both pages to refresh.
 */
package com.calterix;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * The exams of one category (extras "id" and "name" from ExamFragment), on two pages: pending and
 * completed. Both pages read catid and sqd from here.
 */
public class GSExamActivity extends AppCompatActivity {
    public SqlData sqlDataObject = null;
    public SQLiteDatabase sqd = null;
    /**
     * Category id from the "id" extra; 0 when the extra is absent.
     */
    public int catid;
    private Context mContext;
    private static GSExamActivity reference;
    private FragmentExamPending fragmentExamPending;
    private FragmentExamCompleted fragmentExamCompleted;

    private SqlData createObject() {
        if (sqlDataObject == null) {
            sqlDataObject = new SqlData();
        }
        return sqlDataObject;
    }

    private void createDataBase() {
        // Closes a handle left from an earlier call before opening a new one.
        if (sqd != null) {
            sqd.close();
            sqd = null;
        }
        if (sqd == null) {
            // One database per student, named from the student id held in the session.
            sqd = sqlDataObject.create_database(
                    "appmahdi_gschool_" + SessionC.getCuStudentDataobject().getIstudentid(), mContext);
        }
    }

    public static GSExamActivity getInstance() {
        return reference;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gsexam);
        mContext = this;
        // Set before the pages exist, so that their getInstance calls find this activity.
        reference = this;
        // Must run before createDataBase, which calls into sqlDataObject.
        createObject();
        createDataBase();
        catid = getIntent().getIntExtra("id", 0);
        setTitle(getIntent().getStringExtra("name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created once; the pager adapter hands out these same two objects every time.
        fragmentExamPending = new FragmentExamPending();
        fragmentExamCompleted = new FragmentExamCompleted();
        ViewPager examPager = (ViewPager) findViewById(R.id.exam_pager);
        examPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? fragmentExamPending : fragmentExamCompleted;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Pending" : "Completed";
            }
        });
        ((TitlePageIndicator) findViewById(R.id.exam_titles)).setViewPager(examPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gstime_table, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_refresh) {
            // Refreshes both pages, not just the visible one.
            fragmentExamPending.refresh();
            fragmentExamCompleted.refresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
