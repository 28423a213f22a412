/*
 * Lists the bill categories for the account type stored under the config key defaultType, and lets
 * the user add, update or remove them. getCategories loads categories through a YELAsyncTasks task
 * into mCategories, which is the same list the YELListViewAdapter renders. Every reload therefore
 * clears and refills that list in place and then calls refresh to notify the adapter. Tapping a
 * row opens an icon menu that leads either to an update dialog or to a delete, and the delete
 * first checks for linked reminders. The three async helpers share pbWait, and on failure they
 * show an error dialog instead of calling their callbacks.
 */
package com.zalratra.smartmoneyreminder.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.classes.CBillsCategory;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Reminder;
import com.zalratra.yellibbaselibrary.YELAsyncTasks;
import com.zalratra.yellibbaselibrary.YELDialogs;
import com.zalratra.yellibbaselibrary.YELListViewAdapter;
import com.zalratra.yellibbaselibrary.YELMenu;

import java.util.ArrayList;

public class BillsCategoryActivity extends SmartMoneyReminderActivity {
    ProgressBar pbWait;
    /**
     * Shared with the adapter built in initCategoryDisplay; reloads clear and refill it in place
     * and then notify the adapter.
     */
    ArrayList<Category> mCategories;
    ListView lvCategories;
    private YELListViewAdapter adapter;

    public static final int REQ_CODE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // defaultType is used as an index into the AccountType array, so it must be within that
        // array's bounds; for example, 1 gives a title of "Categories (" plus the second entry
        // plus ")".
        int defaultType = getConfig().GetInteger("defaultType", 0);
        String[] list = getResources().getStringArray(R.array.AccountType);
        getSupportActionBar().setTitle("Categories (" + list[defaultType]+")");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null category is passed here, whereas performCategoryUpdate passes the tapped
                // one; on save the whole list is reloaded from storage rather than the returned
                // category being inserted locally.
                CBillsCategory cBillsCategory = new CBillsCategory(view.getContext(), null);
                cBillsCategory.show(new CBillsCategory.OnBillsCategory() {
                    @Override
                    public void onSave(Category category) {
                        getCategories(new OnLoadCategories() {
                            @Override
                            public void OnLoadDone(ArrayList<Category> categories) {
                                mCategories.clear();
                                mCategories.addAll(categories);
                                refresh();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // Runs after the button is wired up; initialize builds pbWait, mCategories and the adapter
        // before starting the first load, and the load's callbacks depend on all three.
        initialize();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private interface OnLoadCategories {
        void OnLoadDone(ArrayList<Category> categories);
    }

    /**
     * Reads the categories for the current account type in the task's background step and passes
     * them to the callback only if no exception occurred. On failure the callback is never called,
     * and the exception message is shown in an "Oops!" dialog instead. The account type is read
     * from config again on each call, so a changed setting takes effect at the next reload.
     */
    public void getCategories(final OnLoadCategories onLoadCategories) {
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_Loading),
                getResources().getString(R.string.str_Loading_Categories), false, new YELAsyncTasks.OnSimpleAysncTask() {
                    // Holds the loaded list between the task's steps; onPreExecute starts it as an
                    // empty list.
                    ArrayList<Category> categories;

                    @Override
                    public void onPreExecute() {
                        categories = new ArrayList<>();
                        showProgressBar();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        // A null result tells onPostExecute the load succeeded; any exception is
                        // turned into its message string.
                        String result = null;
                        try {
                            int defaultType = getConfig().GetInteger("defaultType", 0);
                            String[] list = getResources().getStringArray(R.array.AccountType);
                            categories = getCategoryDataAccess().getCategories(list[defaultType]);
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        return result;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        hideProgressBar();
                        // Progress is hidden on both outcomes before either the callback runs or
                        // the error dialog is shown.
                        if (result == null) {
                            onLoadCategories.OnLoadDone(categories);
                        } else {
                            YELDialogs.ShowDialog(BillsCategoryActivity.this, "Oops!", result, null);
                        }
                    }
                }
        );

    }

    /**
     * Only notifies the adapter, so callers must already have updated mCategories.
     */
    private void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the category dialog on the tapped category and, on save, reloads the full list the
     * same way the add button does; cancel leaves the list untouched.
     */
    private void performCategoryUpdate(Category category) {
        CBillsCategory cBillsCategory = new CBillsCategory(this, category);
        cBillsCategory.show(new CBillsCategory.OnBillsCategory() {
            @Override
            public void onSave(Category category) {
                getCategories(new OnLoadCategories() {
                    @Override
                    public void OnLoadDone(ArrayList<Category> categories) {
                        mCategories.clear();
                        mCategories.addAll(categories);
                        refresh();
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private interface OnCheckCategoryHasLink {
        void onCheckDone(boolean hasLink);
    }

    /**
     * Looks up the reminders that carry this category's id and reports true when at least one
     * exists; for example, 2 reminders gives true and 0 gives false. Lookup errors end in the
     * error dialog, and the callback is not called.
     */
    private void checkCategoryHasLink(final Category category, final OnCheckCategoryHasLink onCheckCategoryHasLink) {
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_Checking),
                getResources().getString(R.string.str_Checking_for_usage), false, new YELAsyncTasks.OnSimpleAysncTask() {
                    ArrayList<Reminder> reminders;
                    @Override
                    public void onPreExecute() {
                        showProgressBar();
                        reminders = new ArrayList<>();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        String result = null;
                        try {
                            // The list starts empty in onPreExecute and is replaced only on
                            // success.
                            reminders = getReminderDataAccess().getRemindersByCategoryId(category.id);
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        return result;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        hideProgressBar();
                        if (result == null) {
                            onCheckCategoryHasLink.onCheckDone(reminders.size()>0);
                        } else {
                            YELDialogs.ShowDialog(BillsCategoryActivity.this, "Oops!", result, null);
                        }
                    }
                }
        );
    }


    private interface OnRemoveCategory {
        void onRemovedDone();
    }

    /**
     * Deletes by category id without checking for links itself; performCategoryDelete calls it
     * only after checkCategoryHasLink reports no linked reminders.
     */
    private void removeCategory(final Category category, final OnRemoveCategory onRemoveCategory) {
        YELAsyncTasks.executeSimpleAsyncTask(this,
                getResources().getString(R.string.str_Checking),
                getResources().getString(R.string.str_Checking_for_usage), false, new YELAsyncTasks.OnSimpleAysncTask() {

                    @Override
                    public void onPreExecute() {
                        showProgressBar();
                    }

                    @Override
                    public String onDoInBackground(String... params) {
                        String result = null;
                        try {
                            getCategoryDataAccess().removeByCategoryId(category.id);
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        return result;
                    }

                    @Override
                    public void onPostExecute(String result) {
                        hideProgressBar();
                        if (result == null) {
                            onRemoveCategory.onRemovedDone();
                        } else {
                            YELDialogs.ShowDialog(BillsCategoryActivity.this, "Oops!", result, null);
                        }
                    }
                }
        );
    }
    /**
     * Chains three async steps: a link check, then removal, then a reload. A category that still
     * has linked reminders is never removed, and the user is told why in an information dialog. An
     * error in any step stops the chain at that step.
     */
    private void performCategoryDelete(final Category category) {
        checkCategoryHasLink(category, new OnCheckCategoryHasLink() {
            @Override
            public void onCheckDone(boolean hasLink) {
                if (hasLink) {
                    YELDialogs.ShowDialog(BillsCategoryActivity.this,
                            getResources().getString(R.string.str_Information),
                            getResources().getString(R.string.str_cannot_remove_category_link_exists),null);
                } else {
                    removeCategory(category, new OnRemoveCategory() {
                        @Override
                        public void onRemovedDone() {
                            getCategories(new OnLoadCategories() {
                                @Override
                                public void OnLoadDone(ArrayList<Category> categories) {
                                    mCategories.clear();
                                    mCategories.addAll(categories);
                                    refresh();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    /**
     * Both entries use the accent color, passed as a hex string built by Integer.toHexString.
     */
    private void showMenu(final Category category) {
        final ArrayList<YELMenu.YELMenuItem> items = new ArrayList<>();
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Update),R.mipmap.ic_edit_black_48dp,
                Integer.toHexString(getResources().getColor(R.color.colorAccent))));
        items.add(new YELMenu.YELMenuItem(getResources().getString(R.string.str_Remove),R.mipmap.ic_delete_black_48dp,
                Integer.toHexString(getResources().getColor(R.color.colorAccent))));

        YELMenu.showMenuWithIcons(this, null, items, new YELMenu.OnShowSelection() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matches the chosen entry by its text against the same string resources rather
                // than by position, so the order of the entries does not affect which action runs.
                if (items.get(which).text.equals(getResources().getString(R.string.str_Update))) {
                    performCategoryUpdate(category);
                } else if (items.get(which).text.equals(getResources().getString(R.string.str_Remove))) {
                    performCategoryDelete(category);
                }
            }
        });
    }

    /**
     * Must run before any load, because it creates pbWait, mCategories and the adapter that the
     * load callbacks use.
     */
    private void initCategoryDisplay() {
        pbWait = (ProgressBar) findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);

        int defaultType = getConfig().GetInteger("defaultType",0);
        String typeDesc;
        // Type 0 labels totals as paid and any other value as received.
        if (defaultType == 0) {
            typeDesc = getResources().getString(R.string.str_paid);
        } else {
            typeDesc = getResources().getString(R.string.str_received);
        }
        // The anonymous adapter callback needs a final copy of the label.
        final String FtypeDesc = typeDesc;

        mCategories = new ArrayList<>();
        adapter = new YELListViewAdapter(this, R.layout.item_categories, mCategories,
                new YELListViewAdapter.OnSFUtilsListViewAdapter() {
            @Override
            public void OnGetView(int position, View myView, ArrayList myList) {
                Category category = (Category) myList.get(position);

                TextView tvDescription = (TextView) myView.findViewById(R.id.tvDescription);
                LinearLayout llColor = (LinearLayout) myView.findViewById(R.id.llColor);
                TextView tvTotalPaid = (TextView) myView.findViewById(R.id.tvTotalPaid);

                tvDescription.setText(category.description);
                // category.color must be a string that Color.parseColor accepts, such as
                // "#RRGGBB"; any other value makes it throw while the row is being drawn.
                llColor.setBackgroundColor(Color.parseColor(category.color));
                // Produces, for example, "Total paid: " followed by the amount from
                // doubleToCurrency in bold, because the text is parsed as HTML.
                tvTotalPaid.setText(Html.fromHtml("Total "+ FtypeDesc +": <B>" + doubleToCurrency(category.totalPaid) + "</B>"));
            }
        });

        lvCategories = (ListView) findViewById(R.id.lvCategories);
        lvCategories.setAdapter(adapter);

        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCategories directly, which works because it is the same
                // list the adapter shows.
                showMenu(mCategories.get(position));
            }
        });

        lvCategories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch scrolling slides the button 300 pixels further down, and any other scroll
                // state animates its translationY back to the button's scrollY. Cancelling first
                // stops a running animation before the new one starts.
                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                int btn_initPosY = fab.getScrollY();
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    fab.animate().cancel();
                    fab.animate().translationYBy(300);
                } else {
                    fab.animate().cancel();
                    fab.animate().translationY(btn_initPosY);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    private void showProgressBar() {
        pbWait.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        pbWait.setVisibility(View.GONE);
    }


    /**
     * Builds the display first and then loads, because the load callback fills mCategories and
     * refreshes the adapter.
     */
    private void initialize() {
        initCategoryDisplay();
        getCategories(new OnLoadCategories() {
            @Override
            public void OnLoadDone(ArrayList<Category> categories) {
                mCategories.clear();
                mCategories.addAll(categories);
                refresh();
            }
        });
    }
}
