/*
 * Creates and migrates the SQLite database from versioned SQL scripts in the app's assets. A fresh
 * install runs every script from version 1 up to the current version in order, and an upgrade runs
 * only those after the stored version, so each script holds just the changes for its own version;
 * e.g. going from 10 to 12 runs the scripts for 11 and 12.
 */
package pl.fentetia.speedway.programme.entities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;
	private String db_name;
	private int current_version;
	
	public DatabaseHelper(Context context, String db_name, int version) {
		super(context, db_name, null, version);
		this.context = context;
		this.db_name = db_name;
		this.current_version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int version = 1; version <= current_version; version++) {
			updateDatabase(db, version);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int version = oldVersion + 1; version <= newVersion; version++) {
			updateDatabase(db, version);
		}
	}

	public boolean deleteDatabase() {
		// Removes the database file at the path the helper uses for its name.
		return SQLiteDatabase.deleteDatabase(context.getDatabasePath(getDatabaseName()));
	}
	
	// runs each non-empty, non-comment line of the version's SQL script from assets
	private void updateDatabase(SQLiteDatabase db, int version) throws RuntimeException {
		// Lines run one at a time, so each statement must fit on one line; a missing or unreadable
		// script becomes a RuntimeException that aborts the create or upgrade.
		try {
			String resourceName = "databases/" + db_name + "_" + version
					+ ".sql";
			InputStream resource = context.getAssets().open(resourceName);

			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					resource, "UTF-8"))) {
				String line;

				while ((line = in.readLine()) != null) {
					if (!line.equals("") && !line.startsWith("--")) {
						db.execSQL(line);
					}
				}
			}

		} catch (IOException e) {
			throw new RuntimeException();
		}
	}
}
