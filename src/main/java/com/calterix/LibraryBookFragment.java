/*
 * Shows the school library's book list from a per-student SQLite table and downloads it from the
 * server when the table is empty. onCreate opens the database and wires a pull-up list. If the
 * table has rows, UserSyncTask loads the first page. Otherwise, if online, ServerTask replaces the
 * table and then starts UserSyncTask; if offline, UserSyncTask runs directly and ends in the
 * no-data panel. Paging is shared through start and end, and each task field is null while its
 * task is idle, which keeps a second copy from starting. Tapping a row opens a detail dialog, and
 * typing in the search view filters the adapter.
 */
package com.calterix;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterix.adapters.LibBooksListViewAdapter;
import com.calterix.commons.ConstantCodes;
import com.calterix.commons.FontUtils;
import com.calterix.commons.NetworkUtil;
import com.calterix.commons.ServerAccess;
import com.calterix.commons.SessionC;
import com.calterix.commons.SqlData;
import com.calterix.commons.Utilities;
import com.calterix.dataobject.LibraryEntryDataobject;
import com.calterix.dataobject.LibrarybookDataobject;
import com.calterix.dataobject.ResponseDO;

import java.util.ArrayList;
import java.util.logging.Handler;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LibraryBookFragment extends AppCompatActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "LibraryBookFragment";

	private Context mContext;
	private TextView mProblemDetailTextView;
	private LinearLayout mProblemLayout;
	private TextView mProblemTextView;
	private LibBooksListViewAdapter mAdapter;
	private PullToRefreshListView mPullToRefreshLayout;
	private ServerTask mServerTask;
	/**
	 * Set in onCreate, so getInstance returns the most recently created instance, or null before
	 * any has been created.
	 */
	private static LibraryBookFragment reference;
	/**
	 * Each task field is non-null only while its task runs; every launch site checks for null
	 * first, so repeated triggers are ignored until the running task clears the field.
	 */
	private UserSyncTask mAuthTask = null;
	private UserMoreSyncTask mMoreAuthTask = null;
	private ArrayList<LibrarybookDataobject> mData;
	private boolean mHasRequestedMore;

	/**
	 * start is the row offset of the next page to read and end is the page size, not an end index.
	 * After two loads of 30, start is 60.
	 */
	public int start = 0, end = 30;
	Handler handler;
	Runnable runnable;
	/**
	 * Row count of the books table, refreshed after each UserSyncTask to decide whether the
	 * no-data panel is shown.
	 */
	int count_list = 0;
	private Utilities utilities = null;
	public SqlData sqlDataObject = null;
	public SQLiteDatabase sqd = null;

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		LibraryEntryDataobject dobject = ((LibraryEntryDataobject) parent.getAdapter().getItem(position));
		if (dobject != null) {
			showDetail(dobject);
		}
	}

	/**
	 * Creates the SqlData helper once; createDataBase uses it, so this must run before
	 * createDataBase.
	 */
	private SqlData createObject() {

		if (sqlDataObject == null) {
			sqlDataObject = new SqlData();
		}
		return sqlDataObject;
	}

	/**
	 * Closes any handle already open, then opens a database whose name is the prefix plus the
	 * current student's id. This gives each student a separate cache and needs the session's
	 * student to be set.
	 */
	private void createDataBase() {

		if (sqd != null) {
			sqd.close();
			sqd = null;
		}

		if (sqd == null) {
			sqd = sqlDataObject.create_database(
					"appmahdi_gschool_"
							+ SessionC.getCuStudentDataobject().getIstudentid(),
					mContext);
		}

	}

	public static LibraryBookFragment getInstance() {
		return reference;
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_library_book);
		// mContext and reference are assigned before any task starts, because the tasks and
		// dialogs use mContext.
		mContext = this;
		reference = this;
		utilities = new Utilities();
		createObject();
		createDataBase();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		try {
			mPullToRefreshLayout = ((PullToRefreshListView) findViewById(R.id.ItemsListview));
			// Only the pull-up gesture is enabled; it reaches onPullUpToRefresh, which appends the
			// next page, and onPullDownToRefresh is never triggered.
			mPullToRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mProblemLayout = ((LinearLayout) findViewById(R.id.login_status));
			mProblemTextView = ((TextView) findViewById(R.id.login_status_message));
			mProblemDetailTextView = ((TextView) findViewById(R.id.login_status_message_detail));

			if (mAdapter == null) {
				mAdapter = new LibBooksListViewAdapter(mContext,
						R.layout.list_item_books);
			}
			mPullToRefreshLayout.setAdapter(mAdapter);

			// OnItemClick event for listview
			mPullToRefreshLayout.setOnItemClickListener(this);

			// Pull to refresh
			mPullToRefreshLayout
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							mHasRequestedMore = true;
							String label = DateUtils
									.formatDateTime(
											mContext,
											System.currentTimeMillis(),
											DateUtils.FORMAT_SHOW_TIME
													| DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// Pulling again while a page is still loading does not start a second
							// task.
							if (mMoreAuthTask == null) {
								mMoreAuthTask = new UserMoreSyncTask();
								mMoreAuthTask.execute((Void) null);
							}
						}

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {

						}
					});

			// A non-empty cache is shown without a network call. An empty cache is downloaded when
			// online. When offline, the empty cache still goes through UserSyncTask, whose zero
			// row count then shows the no-data panel.
			if (utilities.getTableRowCount(sqd,
					ConstantCodes.TBL_LIB_BOOKS_DETAILS) != 0) {
				if (mAuthTask == null) {
					mAuthTask = new UserSyncTask();
					mAuthTask.execute((Void) null);
				}
			} else {
				if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
					if (mServerTask == null) {
						mServerTask = new ServerTask();
						mServerTask.execute((Void) null);
					}
				} else {
					if (mAuthTask == null) {
						mAuthTask = new UserSyncTask();
						mAuthTask.execute((Void) null);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_library, menu);

		// Associate searchable configuration with the SearchView
		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		// Filtering runs on every text change; submitting returns true, so the submit is treated
		// as handled and nothing more happens.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				if (mAdapter != null)
					mAdapter.getFilter().filter(newText);

				return true;
			}
		});

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.getStringExtra(SearchManager.QUERY);
		}
	}

	private void doSearch(String queryStr) {
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
				this, MySuggestionProvider.AUTHORITY,
				MySuggestionProvider.MODE);
		suggestions.saveRecentQuery(queryStr, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.action_search) {
			return true;
		} else if (id == R.id.action_refresh) {
			// The adapter is replaced with an empty one before the download, so the first page
			// that UserSyncTask reloads (it resets start to 0) is not appended after the old rows.
			// Nothing happens while a ServerTask is already running.
			if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
				if (mServerTask == null) {
					mAdapter = new LibBooksListViewAdapter(mContext,
							R.layout.list_item_books);
					mPullToRefreshLayout.setAdapter(mAdapter);
					mServerTask = new ServerTask();
					mServerTask.execute((Void) null);
				}
			} else {
				Toast.makeText(mContext, ConstantCodes.INTERNET_NOT_AVAILABLE,
						Toast.LENGTH_LONG).show();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Swaps the list for the message panel and turns its button into a Retry that downloads again
	 * when online.
	 */
	public void setLayoutifnodata() {
		try {
			// INVISIBLE keeps the list's space in the layout while the panel is shown.
			mPullToRefreshLayout
					.setVisibility(View.INVISIBLE);
			mProblemLayout.setVisibility(View.VISIBLE);
			mProblemTextView.setText(ConstantCodes.NO_BOOKS_FOUND);
			mProblemDetailTextView
					.setText(ConstantCodes.NO_BOOKS_FOUND_DETAIL);
			FontUtils.setRobotoFont(mContext, mProblemTextView, "BoldItalic");
			FontUtils.setRobotoFont(mContext, mProblemDetailTextView,
					"LightItalic");
			Button try_again_button = ((Button) findViewById(R.id.try_again_button));
			try_again_button.setText("Retry");
			try_again_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (NetworkUtil.getConnectivityStatus(mContext) != NetworkUtil.TYPE_NOT_CONNECTED) {
						if (mServerTask == null) {
							mServerTask = new ServerTask();
							mServerTask.execute((Void) null);
						}
					} else {
						Toast.makeText(mContext,
								ConstantCodes.INTERNET_NOT_AVAILABLE,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * At most one dialog exists: showProgressBar does nothing while one is showing, so a second
	 * title is ignored, and hideProgressBar dismisses the dialog and clears the field.
	 */
	private ProgressDialog ringProgressDialog;

	public void showProgressBar(Context context, String title) {

		if (ringProgressDialog == null) {
			ringProgressDialog = new ProgressDialog(context);
			ringProgressDialog.setMessage(title);
			ringProgressDialog.setIndeterminate(true);
			ringProgressDialog.setCancelable(true);
			ringProgressDialog.setCanceledOnTouchOutside(false);
			ringProgressDialog.show();
		}
	}

	public void hideProgressBar() {
		if (ringProgressDialog != null) {
			ringProgressDialog.dismiss();
			ringProgressDialog = null;
		}
	}

	public class ServerTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread.
		 */
		ResponseDO response = null;

		@Override
		protected void onPreExecute() {
			showProgressBar(mContext, "Please wait....");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// An interrupt during the short delay ends the task as a failure without
				// contacting the server.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return false;
			}
			ServerAccess objServerAccess = new ServerAccess();
			response = objServerAccess.getLibBooksList();
			// A null response becomes false, which skips the table rewrite but still runs the
			// row-count check below.
			if (response == null)
				return false;
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// The field is cleared first so Retry or refresh can start a new download.
			mServerTask = null;
			hideProgressBar();
			if (success) {
				// Only a "yes" answer (any case) that carries a book array rebuilds the table:
				// drop it, recreate it with its schema and key, then insert each book. A "yes"
				// with no array leaves the old rows in place.
				if (response.getResponse().toLowerCase()
						.equals("yes")) {

					if (response.getLstLibBooks() != null) {
						sqlDataObject.drop_table(
								ConstantCodes.TBL_LIB_BOOKS_DETAILS, sqd);

						sqlDataObject.create_table(
								ConstantCodes.TBL_LIB_BOOKS_DETAILS,
								ConstantCodes.TBL_LIB_BOOKS_DETAILS_FIELDS,
								ConstantCodes.TBL_LIB_BOOKS_DETAILS_DATATYPES,
								null, null, null,
								ConstantCodes.TBL_LIB_BOOKS_DETAILS_PK,
								null, sqd);
						for (int i = 0; i < response.getLstLibBooks().length; i++) {
							utilities.insertLibraryBooksDetails(sqd, response
									.getLstLibBooks()[i]);
						}
					}
				}
			}
			// This runs whatever the outcome. An empty table shows the no-data panel; otherwise
			// the stored rows are loaded into the list from the first page.
			if (utilities.getTableRowCount(sqd,
					ConstantCodes.TBL_LIB_BOOKS_DETAILS) == 0) {
				setLayoutifnodata();
			} else {
				if (mAuthTask == null) {
					mAuthTask = new UserSyncTask();
					mAuthTask.execute((Void) null);
				}
			}
		}

		@Override
		protected void onCancelled() {
			mServerTask = null;
			hideProgressBar();
		}

	}

	public void showDetail(LibraryEntryDataobject data) {
		try {
			final Dialog mDialog = new Dialog(mContext);
			Window window = mDialog.getWindow();

			// The no-title feature is requested before setContentView, as Android requires window
			// features to be requested before content is added.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			mDialog.setCanceledOnTouchOutside(false);
			
			mDialog.setContentView(R.layout.dialog_library_books_detail);

			TextView bookNo = (TextView) mDialog.findViewById(R.id.bookNo);
			// Fields go through Html.fromHtml, so any markup in the stored values is rendered
			// rather than shown as raw tags.
			bookNo.setText(android.text.Html.fromHtml(data.getBookNo()));

			TextView bookName = (TextView) mDialog
					.findViewById(R.id.bookName);
			bookName.setText(android.text.Html.fromHtml(data.getTitle()));
			
			TextView bookAuthor = (TextView) mDialog
					.findViewById(R.id.bookAuthor);
			bookAuthor.setText(android.text.Html.fromHtml(data.getAuthor()));
			
			TextView bookEdition = (TextView) mDialog
					.findViewById(R.id.bookEdition);
			bookEdition.setText(android.text.Html.fromHtml(data.getEdition()));
			
			TextView bookPublisher = (TextView) mDialog
					.findViewById(R.id.bookPublisher);
			bookPublisher.setText(android.text.Html.fromHtml(data.getPublisher()));
			
			TextView bookShelf = (TextView) mDialog.findViewById(R.id.bookShelf);
			bookShelf.setText(Html.fromHtml(data.getShelfNo()));

			TextView bookPos = (TextView) mDialog
					.findViewById(R.id.bookPos);
			
			bookPos.setText(android.text.Html.fromHtml(data.getBookPosition()));

			mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// Returning here skips the home-screen update when the dialog could not be built.
			return;
		}

		// After the dialog is shown, the home activity, if one exists, is asked to refresh its
		// values; any error there is ignored.
		try {
			if(GSHomeActivity.getInstance() != null)
				GSHomeActivity.getInstance().setHomeValues();
		} catch (Exception ignored) {}
		
	}

	public class UserMoreSyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return false;
			}

			try {
				// Reads the page at offset start with size end. On success start advances by end
				// (for example 30 to 60), and the append is posted to the UI thread, where adapter
				// changes have to happen.
				mData = utilities.getLibBooksList(sqd, true, start, end,
						false, "");
				if (mData != null) {
					start = start + end;
					mHasRequestedMore = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Errors while appending are swallowed, so a failed page leaves
								// the rows that are already shown.
								for (LibrarybookDataobject item : mData) {
									mAdapter.add(item);
								}
							} catch (Exception e) {
							}
						}
					});
				}
			} catch (Exception e) {
			}

			// Returns true even when the query threw; onPostExecute does not look at the result.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Clearing the field lets the next pull start a task, and onRefreshComplete hides the
			// pull indicator.
			mMoreAuthTask = null;
			mAdapter.notifyDataSetChanged();
			mHasRequestedMore = false;
			mPullToRefreshLayout.onRefreshComplete();
		}

		@Override
		protected void onCancelled() {
			mMoreAuthTask = null;
		}
	}

	/**
	 * Loads the first page of books from the local database into the list.
	 */
	public class UserSyncTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				showProgressBar(mContext,
						getString(R.string.progress_please_wait));
				// Resetting start makes this task read from the first row. Items are added to the
				// current adapter, which refresh replaces with an empty one beforehand.
				start = 0;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return false;
			}
			try {
				mData = utilities.getLibBooksList(sqd, true, start, end,
						false, "");
				if (mData != null) {
					start = start + end;
					mHasRequestedMore = true;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (LibrarybookDataobject item : mData) {
								mAdapter.add(item);
							}
						}
					});
				}
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			mAuthTask = null;
			mAdapter.notifyDataSetChanged();
			mHasRequestedMore = false;
			// The list is shown only when a page was read; a null page leaves the visibility as it
			// was.
			if (mData != null) {
				mPullToRefreshLayout
						.setVisibility(View.VISIBLE);
				mProblemLayout.setVisibility(View.INVISIBLE);
			}
			// The decision uses the table's row count rather than the page just read, so an empty
			// table shows the no-data panel even after a successful query.
			count_list = utilities.getTableRowCount(sqd,
					ConstantCodes.TBL_LIB_BOOKS_DETAILS);
			if (count_list == 0) {
				setLayoutifnodata();
			}

			hideProgressBar();
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			hideProgressBar();
		}
	}

}
