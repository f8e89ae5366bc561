/*
 * Wraps Android's SQLiteDatabase for tables whose columns come at run time from parallel arrays of
 * names and type names. create_database opens or creates a file in the app's private "database"
 * directory and keeps the handle in sqd. create_table, drop_table, insert, update and selectquery
 * each take a database and store it in sqd before use, while delete uses whatever sqd last held.
 * insert and update turn a Value object's typed arrays into ContentValues, and selectquery returns
 * a raw Cursor.
 */
package com.calterix.commons;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SqlData {
	/**
	 * Null until create_database or a method with a database parameter sets it; delete has no such
	 * parameter and relies on an earlier call having set it.
	 */
	private SQLiteDatabase sqd = null;
	private String dbPath = null;
	ContentValues cv = new ContentValues();
	// -----------------------------CREATE
	// DATABASE------------------------------------------------
	public SQLiteDatabase create_database(String databaseName, Context ctx) {
		try {
			// Context.getDir gives the app-private directory named "database", creating it if
			// needed. If opening fails and no retry succeeds, the method returns whatever sqd held
			// before, which is null on first use.
			dbPath = ctx.getDir("database", Context.MODE_PRIVATE).getPath();
			sqd = SQLiteDatabase.openOrCreateDatabase(dbPath + "/"
					+ databaseName, null);
		} catch (Exception e) {
			// Retried once, only when the directory was missing and is made here.
			if (new File(dbPath + "/").mkdir())
				create_database(databaseName, ctx);
		}
		return sqd;
	}


	// =================================== Create Table ===========================================
	public void create_table(String tablename, String fieldName[], String dataType[], String[] fkTable,
			String[] fkField, String[] pkField, String pkfield, String[] unique, SQLiteDatabase sqlite) {
		// fieldName and dataType are read by the same index, so dataType needs at least as many
		// entries as fieldName; fkField, fkTable and pkField are parallel in the same way. Fields
		// {"id","name"}, types {"INTEGER","TEXT"}, pkfield "id" and no keys or uniques give CREATE
		// TABLE IF NOT EXISTS t(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);
		sqd = sqlite;
		try {

			String query = null;
			String temp = "";
			String fk = "";
			query = "CREATE TABLE IF NOT EXISTS " + tablename + "(";
			System.out.println("length is" + fieldName.length);
			for (int i = 0; i < fieldName.length; i++) {
				temp = temp + fieldName[i] + " " + dataType[i];// temp collects
																// the column
																// definitions
				System.out.println("Temp is:" + temp);

				if (pkfield != null) // for primary key
				{
					// The == test compares references, so it holds when pkfield is the same String
					// object stored in fieldName, for example the same literal used in both
					// places.
					if (fieldName[i] == pkfield) {
						temp = temp + " PRIMARY KEY AUTOINCREMENT";
						System.out.println("in pkfield:" + temp);
					}

				} else {
					System.out.println("in pkfield: null");
				}

				if (fkField != null) {
					for (int m = 0; m < fkField.length; m++) {
						System.out.println("Inside fk for & length"
								+ fkField.length);
						// fkTable[m] and pkField[m] name the referenced table and column for
						// fkField[m]; each matching entry adds one more clause.
						if (fieldName[i] == fkField[m]) {
							System.out.println("Inside fk for and if");
							// The FOREIGN KEY clauses are kept apart and go after the last
							// column definition, as SQLite wants table constraints last.
							fk = fk + ", FOREIGN KEY (" + fkField[m]
									+ ") REFERENCES " + fkTable[m] + "("
									+ pkField[m] + ")";
							System.out.println("in fkfild:" + fk);
						}
					}
				} else {
					System.out.println("in fkfild: null");
				}
				if (unique != null) { // for unique field
					System.out.println("unique field size:" + unique.length);
					for (int m2 = 0; m2 < unique.length; m2++) {
						if (fieldName[i] == unique[m2]) {
							temp = temp + "  UNIQUE ";
							System.out.println("in unique field:" + temp);
						}
					}
				} else {
					System.out.println("in fkunique field: null");
				}
				// Commas go only between fields, never after the last one, so the FOREIGN KEY
				// clauses (each led by its own comma) or the closing ")" follow directly.
				if (i < fieldName.length - 1) {
					temp = temp + ",";
				}
			}
			query = query + temp + fk + ");";
			System.out.println(query);
			// Any SQL error lands in the catch below and is only printed, so the caller gets no
			// sign that the table was not made.
			sqd.execSQL(query);

		} catch (Exception e) {
			System.out.println("in create table Error is :" + e.toString());
		}

	}
	
	// -------------------------------------- DROP TABLE ----------------------------//
	public void drop_table(String tablename, SQLiteDatabase sqlite) {
		sqd = sqlite;
		try {

			String query = null;
			// No IF EXISTS, so dropping a missing table throws; the catch prints the error and the
			// method returns normally.
			query = "DROP TABLE " + tablename + ";";
			System.out.println(query);
			sqd.execSQL(query);

		} catch (Exception e) {
			System.out.println("in drop_table Error is :" + e.toString());
		}
	}
	// ========================================= Insert Data ==================================
	public void insert(String tablename, String fieldName[], String dataType[],Value values, SQLiteDatabase sqlite) {
		sqd = sqlite;
		ContentValues initialValues = new ContentValues();

		// Each type has its own counter into its Value array, so the nth column of a type takes
		// that type's nth value. dataType {"TEXT","INTEGER","TEXT"} for a, b and c puts
		// getText()[0], getI()[0] and getText()[1]. A type that passes none of the six tests adds
		// nothing.
		int intIndex = 0;
		int doubleIndex = 0;
		int floatIndex = 0;
		int textIndex = 0;
		int varcharIndex = 0;
		int dateIndex = 0;

		System.out.println("in insert length:" + fieldName.length);
		for (int i = 0; i < fieldName.length; i++) {
			System.out.println("datatype is :" + dataType[i]);
			if (dataType[i] == "INTEGER") {

				initialValues.put(fieldName[i], values.getI()[intIndex]);
				intIndex++;

			} else if (dataType[i] == "DOUBLE") {

				initialValues.put(fieldName[i], values.getDbl()[doubleIndex]);
				doubleIndex++;
				System.out.println("double");
			} else if (dataType[i] == "FLOAT") {

				initialValues.put(fieldName[i], values.getF()[floatIndex]);
				floatIndex++;
				System.out.println("float");

			} else if (dataType[i] == "TEXT") {
				System.out.println("counter insert text " + textIndex);

				initialValues.put(fieldName[i], values.getText()[textIndex]);
				System.out.println("String is" + values.getText()[textIndex]);

				textIndex++;

			}
			else if (dataType[i] == "VARCHAR") {

				initialValues.put(fieldName[i], values.getVarchar()[varcharIndex]);

				varcharIndex++;

			}

			else if (dataType[i] == "DATETIME") {

				// Stores the element's toString() text, so the stored format is whatever that type
				// prints.
				initialValues.put(fieldName[i], values.getDate()[dateIndex].toString());
				dateIndex++;
			 
			}
		}
		System.out.println("Outside"+initialValues.toString());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, and that value is
		// dropped here.
		sqd.insert(tablename, null, initialValues);

	}
	// -------------------------------------- update /Edit Table----------------------------//
	public int update(String tablename, String fieldName[], String dataType[],
			Value values, String where0, String[] where, SQLiteDatabase sqlite) {
		sqd = sqlite;
		// Turns off foreign-key enforcement on this connection before the update. It is not turned
		// back on here, so later statements on the same handle also run without it.
		sqd.execSQL("PRAGMA foreign_keys = OFF;");
		ContentValues initialValues = new ContentValues();

		int intIndex = 0;
		int doubleIndex = 0;
		int floatIndex = 0;
		int textIndex = 0;
		int varcharIndex = 0;
		int dateIndex = 0;
		System.out.println("outside for");
		// Uses the same per-type counters as insert, but as separate if blocks; a dataType entry
		// can equal at most one literal, so each column is put at most once.
		for (int i = 0; i < fieldName.length; i++) {
			System.out.println("inside for & length :" + fieldName.length);
			if (dataType[i] == "INTEGER") {
				System.out.println("integer");
				initialValues.put(fieldName[i], values.getI()[intIndex]);
				System.out.println(initialValues.toString());
				intIndex++;
			} else {
				System.out.println("integer null");
			}

			if (dataType[i] == "DOUBLE") {
				initialValues.put(fieldName[i], values.getDbl()[doubleIndex]);
				System.out.println(initialValues.toString());

				doubleIndex++;
			} else {
				System.out.println("double null");
			}
			if (dataType[i] == "FLOAT") {
				initialValues.put(fieldName[i], values.getF()[floatIndex]);
				System.out.println(initialValues.toString());
				floatIndex++;
			} else {
				System.out.println("float null");
			}
			if (dataType[i] == "TEXT") {
				System.out.println("TEXT");
				initialValues.put(fieldName[i], values.getText()[textIndex]);
				System.out.println(initialValues.toString());
				textIndex++;
			} else {
				System.out.println("text null");
			}
			if (dataType[i] == "VARCHAR") {
				
				initialValues.put(fieldName[i], values.getVarchar()[varcharIndex]);
				System.out.println(initialValues.toString());
				varcharIndex++;
			} else {
				System.out.println("varchar null");
			}

			if (dataType[i] == "DATETIME") {
				
				initialValues.put(fieldName[i], values.getDate()[dateIndex].toString());
				System.out.println(initialValues.toString());
				dateIndex++;
			} else {
				System.out.println("datetime null");
			}
		}
		System.out.println("before update");
		// Returns the number of rows changed. where0 is the WHERE clause without the keyword, and
		// its ? marks are filled in order from where; a null where0 updates every row.
		return sqd.update(tablename, initialValues, where0, where);
		
	}
	// -------------------------------------- delete Table----------------------------//
	public void delete(String tablename, String where0, String[] where) {

		// The number of deleted rows that SQLiteDatabase.delete returns is not passed on.
		sqd.delete(tablename, where0, where);
		

	}
	// -------------------------------------- select Table----------------------------//
	public Cursor selectquery(String query, String whereargs[], SQLiteDatabase sqlite) {
		sqd = sqlite;
		System.out.println("db is " + sqd);
		// The caller owns the returned Cursor and must close it; whereargs fill the ? marks in
		// order and may be null when there are none.
		return sqd.rawQuery(query, whereargs);
	}
}
