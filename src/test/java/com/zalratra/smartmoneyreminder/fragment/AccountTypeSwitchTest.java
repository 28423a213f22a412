/*
 * Starts the main screen with one payable (Rent, 100, 40 paid) and one receivable (Salary, 500, 25
 * paid), both due today. It then switches the account type through the menu dialog. Every page,
 * the category filter and the categories screen must then reflect only receivables. Helpers from
 * ListsTestSupport save the data, start the app and read the rendered views.
 */
package com.zalratra.smartmoneyreminder.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.activity.BillsCategoryActivity;
import com.zalratra.smartmoneyreminder.activity.MainScreenActivity;
import com.zalratra.smartmoneyreminder.model.Category;
import com.zalratra.smartmoneyreminder.model.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTypeSwitchTest extends ListsTestSupport {

    private static View page(MainScreenActivity main, int page) {
        showPage(main, page);
        // Finds the page's fragment by the tag "page" followed by the page index, after the page
        // has been shown.
        return main.getSupportFragmentManager().findFragmentByTag("page" + page).getView();
    }

    @Test
    public void switchingToReceivablesMakesEveryPageShowReceivables() {
        Reminder rent = remind(payables, "Rent", 100, day(0, 9));
        pay(rent, 40);
        Reminder salary = remind(receivables, "Salary", 500, day(0, 10));
        pay(salary, 25);

        MainScreenActivity main = startApp().get();
        // Box 1 reads "Today": one bill with 100 - 40 = 60.00 still owed.
        assertEquals("Today 1 60.00", boxes(page(main, MainScreenActivity.PAGE_DASHBOARD)).get(1));

        shadowOf(main).clickMenuItem(R.id.action_account_type);
        assertEquals(Arrays.asList(payables, receivables), dialogItems());
        // Item 1 of the dialog is receivables, matching the item order checked just above.
        choose(1);
        assertEquals(receivables, main.getSupportActionBar().getSubtitle());

        View dashboard = page(main, MainScreenActivity.PAGE_DASHBOARD);
        // 500 - 25 = 475.00 still to receive.
        assertEquals("Today 1 475.00", boxes(dashboard).get(1));
        assertEquals("Summary of Amount Received", text(dashboard, R.id.tvPaidBills));
        // A tap at the centre of the graph reads back the 25.00 received.
        assertEquals("25.00", tap(dashboard.findViewById(R.id.bcGraph), 0.5f, 0.5f));

        List<String> bills = rows((ListView) page(main, MainScreenActivity.PAGE_BILLS).findViewById(R.id.lvReminders));
        // The sublist from index 1 skips the first row. The one receivable is followed by its
        // total row.
        assertEquals(Arrays.asList("Salary 475.00", "= Total (1) 475.00"), bills.subList(1, bills.size()));

        List<String> dues = rows((ListView) page(main, MainScreenActivity.PAGE_CALENDAR).findViewById(R.id.lvReminders));
        assertEquals(Arrays.asList("Salary 475.00", "= Total (1) 475.00"), dues.subList(1, dues.size()));

        List<String> paid = rows((ListView) page(main, MainScreenActivity.PAGE_PAID_BILLS).findViewById(R.id.lvPayments));
        assertEquals(Arrays.asList("Salary 25.00", "= Total (1) 25.00"), paid.subList(1, paid.size()));

        // Reports: bills against received this month.
        View reports = page(main, MainScreenActivity.PAGE_REPORTS);
        reports.findViewById(R.id.tvReportType).performClick();
        choose(2);
        // The left quarter hits the bills bar (500.00) and the right quarter hits the received bar
        // (25.00).
        assertEquals("500.00", tap(reports.findViewById(R.id.bcGraph), 0.25f, 0.5f));
        assertEquals("25.00", tap(reports.findViewById(R.id.bcGraph), 0.75f, 0.5f));

        // Category filter and categories screen list the receivable categories.
        ArrayList<String> names = new ArrayList<>();
        names.add(app.getString(R.string.str_all_category));
        for (Category category : app.getCategoryDataAccess(app).getCategories(receivables)) names.add(category.description);
        shadowOf(main).clickMenuItem(R.id.action_category);
        assertEquals(names, dialogItems());

        shadowOf(main).clickMenuItem(R.id.action_manage_categories);
        BillsCategoryActivity categories = Robolectric.buildActivity(BillsCategoryActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        assertEquals("Categories (" + receivables + ")", categories.getSupportActionBar().getTitle());
        // One less than the filter's entries, because the filter adds the "all categories" entry
        // first.
        assertEquals(names.size() - 1, ((ListView) categories.findViewById(R.id.lvCategories)).getAdapter().getCount());
    }
}
