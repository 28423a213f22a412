/*
 * Builds a description of seven SQLite tables in memory: reminders, their recurrence settings,
 * payments, accounts, categories, notifications and update history. It then hands that list, a
 * file path and a schema version to YELUtilsSQLite to open the database. The constructor runs all
 * of this once per CDatabase instance. The only state kept is mSQLTransaction, the library handle
 * that other code uses for queries. If opening throws, a toast is shown and that handle stays
 * null.
 */
package com.zalratra.smartmoneyreminder.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.zalratra.smartmoneyreminder.R;
import com.zalratra.smartmoneyreminder.app.SmartMoneyReminderApplication;
import com.zalratra.yellibbaselibrary.YELUtilsSQLite;

import java.util.ArrayList;

public class CDatabase
{
	/**
	 * Schema version passed to YELUtilsSQLite on open, alongside the table list and the upgrade
	 * callback.
	 */
	public static final int		DATABASE_VERSION	= 1;
	/**
	 * Only a file name. OnInit joins it onto the app folder path rather than letting the platform
	 * place it in its default databases directory.
	 */
	public static final String	DATABASE_NAME		= "zalratra.db";

	/**
	 * Set only when the YELUtilsSQLite constructor returns normally. After a caught failure it is
	 * still null, so callers must check it before use. Each CDatabase instance holds its own
	 * handle.
	 */
	public YELUtilsSQLite		mSQLTransaction;

	/**
	 * All the work happens inside the constructor, so the Context must already be attached to its
	 * application when CDatabase is created, because its application context is read during this
	 * call.
	 */
	public CDatabase(Context context)
	{
		OnInit(context);
	}

	/**
	 * Describes each table as an ordered run of fields, gathers the tables into one list, resolves
	 * the file path, then opens the database. Within a table, the order of the add calls is the
	 * column order the library receives.
	 */
	private void OnInit(Context context)
	{
		// Each property object is built once here and then passed to many Field constructors
		// below, instead of being created per field.
		YELUtilsSQLite.FieldProperty PrimaryKeyAutoIncrement = new YELUtilsSQLite.FieldProperty(false, true, true); // auto
																													// increment
		YELUtilsSQLite.FieldProperty PrimaryKey = new YELUtilsSQLite.FieldProperty(true, false, false); // non
																										// auto
																										// increment
		YELUtilsSQLite.FieldProperty DefaultField = new YELUtilsSQLite.FieldProperty(false, false, false); // non
																											// primary
																											// keys

		YELUtilsSQLite.Table Notificationfields = new YELUtilsSQLite.Table("Notification");
		// Notification holds a single INTEGER column and, unlike Reminder, has no field built with
		// PrimaryKeyAutoIncrement.
		Notificationfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.INTEGER, DefaultField));

		YELUtilsSQLite.Table UpdateContractfields = new YELUtilsSQLite.Table("UpdateHistory");
		// The TEXT id columns are plain fields built with DefaultField, not declared keys.
		// Nothing in this schema stops duplicate ids.
		UpdateContractfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		UpdateContractfields.add(new YELUtilsSQLite.Field("description", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		UpdateContractfields.add(new YELUtilsSQLite.Field("dateCreated", YELUtilsSQLite.FieldType.DATETIME, DefaultField));

		// Account has five TEXT columns, with id added first like the other tables apart from
		// Reminder.
		YELUtilsSQLite.Table AccountContractfields = new YELUtilsSQLite.Table("Account");
		AccountContractfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		AccountContractfields.add(new YELUtilsSQLite.Field("username", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		AccountContractfields.add(new YELUtilsSQLite.Field("password", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		AccountContractfields.add(new YELUtilsSQLite.Field("email", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		AccountContractfields.add(new YELUtilsSQLite.Field("url", YELUtilsSQLite.FieldType.TEXT, DefaultField));

		// Category has four TEXT columns, color included, so any value kept there is stored as
		// text.
		YELUtilsSQLite.Table CategoryContractfields = new YELUtilsSQLite.Table("Category");
		CategoryContractfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		CategoryContractfields.add(new YELUtilsSQLite.Field("type", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		CategoryContractfields.add(new YELUtilsSQLite.Field("description", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		CategoryContractfields.add(new YELUtilsSQLite.Field("color", YELUtilsSQLite.FieldType.TEXT, DefaultField));

		// Payment carries a reminderId TEXT column. Nothing in this schema requires it to match a
		// Reminder id, so that link holds only as far as the code writing rows keeps it.
		YELUtilsSQLite.Table PaymentContractfields = new YELUtilsSQLite.Table("Payment");
		PaymentContractfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		PaymentContractfields.add(new YELUtilsSQLite.Field("reminderId", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		PaymentContractfields.add(new YELUtilsSQLite.Field("amount", YELUtilsSQLite.FieldType.NUMERIC, DefaultField));
		PaymentContractfields.add(new YELUtilsSQLite.Field("comment", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		PaymentContractfields.add(new YELUtilsSQLite.Field("dueDate", YELUtilsSQLite.FieldType.DATETIME, DefaultField));
		PaymentContractfields.add(new YELUtilsSQLite.Field("datePaid", YELUtilsSQLite.FieldType.DATETIME, DefaultField));

		// Recurrence stores each option of each pattern as its own column, grouped as daily,
		// weekly, monthly, yearly and range settings, instead of one encoded value.
		YELUtilsSQLite.Table RecurrenceContractfields = new YELUtilsSQLite.Table("Recurrence");
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrencePattern", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("reminderDate", YELUtilsSQLite.FieldType.DATETIME, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceDailySelection1", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceDailySelection2", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceDailyEveryXDaysValue", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyEveryXWeeksValue", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		// The seven weekday columns, Monday through Sunday, are separate INTEGER fields, so each
		// day's value is read and written on its own.
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnMonday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnTuesday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnWednesday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnThursday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnFriday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnSaturday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceWeeklyOnSunday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlySelection1", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlySelection2", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlyEveryXDay", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlyEveryXMonth", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlyTheNthWeekday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlyOfXWeekday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceMonthlyOfEveryXMonths", YELUtilsSQLite.FieldType.INTEGER,
				DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceYearlySelection1", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceYearlySelection2", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields
				.add(new YELUtilsSQLite.Field("recurrenceYearlyRecurEveryXYears", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceYearlyOnXMonth", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceYearlyOnXDay", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields
				.add(new YELUtilsSQLite.Field("recurrenceYearlyTheNthWeekday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields
				.add(new YELUtilsSQLite.Field("recurrenceYearlyOfXWeekday", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields
				.add(new YELUtilsSQLite.Field("recurrenceYearlyOfEveryXMonths", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		// The range settings are a start date, three selection columns, an occurrence count and an
		// end date.
		RecurrenceContractfields
				.add(new YELUtilsSQLite.Field("recurrenceRangeStartDate", YELUtilsSQLite.FieldType.DATETIME, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceRangeSelection1", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceRangeSelection2", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceRangeSelection3", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceRangeEndAfterXOccurrences", YELUtilsSQLite.FieldType.INTEGER,
				DefaultField));
		RecurrenceContractfields.add(new YELUtilsSQLite.Field("recurrenceRangeEndByDate", YELUtilsSQLite.FieldType.DATETIME, DefaultField));

		// Reminder is the only table given a field built with PrimaryKeyAutoIncrement.
		// notificationID is added first so it leads the column list, while the TEXT id added after
		// it is an ordinary field.
		YELUtilsSQLite.Table ReminderContractfields = new YELUtilsSQLite.Table("Reminder");
		ReminderContractfields.add(new YELUtilsSQLite.Field("notificationID", YELUtilsSQLite.FieldType.INTEGER,
				PrimaryKeyAutoIncrement));
		ReminderContractfields.add(new YELUtilsSQLite.Field("id", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		// recurrenceId, categoryId and accountID are plain TEXT fields. The schema itself does not
		// tie them to rows in Recurrence, Category or Account.
		ReminderContractfields.add(new YELUtilsSQLite.Field("recurrenceId", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("categoryId", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("accountID", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("type", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("payTo", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("amount", YELUtilsSQLite.FieldType.NUMERIC, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("comment", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("dueDateTime", YELUtilsSQLite.FieldType.DATETIME, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("reminderDate", YELUtilsSQLite.FieldType.DATETIME, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("timeOfReminder", YELUtilsSQLite.FieldType.DATETIME, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("notifyReminder", YELUtilsSQLite.FieldType.INTEGER, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("imageUri", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("notificationTitle", YELUtilsSQLite.FieldType.TEXT, DefaultField));
		ReminderContractfields.add(new YELUtilsSQLite.Field("active", YELUtilsSQLite.FieldType.INTEGER, DefaultField));

		// Only tables added to this list reach the library, so a table built above but left out
		// here would never be passed on. UpdateHistory, built second, is added last, so list order
		// differs from build order.
		ArrayList<YELUtilsSQLite.Table> lTables = new ArrayList<YELUtilsSQLite.Table>();
		lTables.add(Notificationfields);
		lTables.add(AccountContractfields);
		lTables.add(CategoryContractfields);
		lTables.add(PaymentContractfields);
		lTables.add(RecurrenceContractfields);
		lTables.add(ReminderContractfields);
		lTables.add(UpdateContractfields);

		// The cast and the path building run before the try block. A Context whose application is
		// not SmartMoneyReminderApplication therefore throws ClassCastException out of the
		// constructor instead of reaching the toast.
		SmartMoneyReminderApplication sApp = (SmartMoneyReminderApplication) context.getApplicationContext();
		// The database is placed in the app's own folder rather than the default databases
		// directory. For example, an app folder of /x/app gives /x/app/zalratra.db.
		String DatabasePath = sApp.getAppFolderFile().getAbsolutePath() + "/" + DATABASE_NAME;
		// Catches any Exception thrown while YELUtilsSQLite is constructed with this path, table
		// list and version.
		try
		{
			mSQLTransaction = new YELUtilsSQLite(context, DatabasePath, lTables, DATABASE_VERSION,
					new YELUtilsSQLite.OnUpgradeResponse()
					{
						@Override
						public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
						{
						}
					});
		}
		catch (Exception e)
		{
			// The only reaction is a long toast built from the str_your_database_is_corrupted
			// string resource, whatever the cause. The exception is neither rethrown nor logged,
			// so the constructor returns normally with mSQLTransaction left null.
			Toast.makeText(context, context.getResources().getString(R.string.str_your_database_is_corrupted), Toast.LENGTH_LONG).show();
		}
	}
}
