/*
 * Brings the local database up to date from a server archive. It downloads a zip, reads its first
 * entry as text and splits that text on semicolons into statements. All statements run in one
 * SQLite transaction, with progress published as they go. Only when every statement succeeds does
 * it store the online config's version number and clear the waiting flag in the default
 * preferences. The result is true on success and false for a missing download, an unreadable file
 * or a failed statement.
 */
package com.dordavik.gynbus.tasks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.data.DBHelper;
import com.dordavik.gynbus.util.Commons;
import com.dordavik.gynbus.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Task para realizar o download do .zip de atualização do banco e executar
 * as queries contidas nele
 */
public class UpdateDatabaseTask extends UAsyncTask<Void, Integer, Boolean> {

	public UpdateDatabaseTask(Context context) {
		super(context);

		// Runs without the progress dialog.
		this.showRefresh = false;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		final InputStream stream = HttpClient.downloadFile(Commons.apiUrl("update-db"));
		if (stream != null) {
			return processDownloadedFile(stream);
		}

		return false;
	}

	private boolean processDownloadedFile(InputStream stream) {
		final ZipInputStream zis = new ZipInputStream(stream);

		try {
			// Posiciona a leitura na primeira entrada do .zip
			zis.getNextEntry();

			String[] queries = processFile(zis);
			if (queries != null) {
				// The version stored on success is read from the online config at this point, not
				// from the archive.
				return processQueries(GynbusApplication.getOnlineConfig().getCurrentDbVersion(), queries);
			}
		} catch (IOException e) {
			e.printStackTrace();
			IOUtils.closeQuietly(zis);
		}

		return false;
	}

	/**
	 * This reads the whole stream into one string and closes it. An OutOfMemoryError leaves the
	 * string null, and any other exception is reported to Crashlytics; in both cases the method
	 * returns null.
	 */
	private String[] processFile(InputStream stream) {
		String fullString = null;

		try {
			fullString = IOUtils.toString(stream);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				IOUtils.closeQuietly(stream);
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
				e.printStackTrace();
				return null;
			}
		}

		try {
			// split drops trailing empty pieces, so "A;B;" gives two statements, but blank pieces
			// between separators remain and are skipped later.
			return (fullString != null) ? fullString.split(";") : null;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			e.printStackTrace();
		}

		return null;
	}

	private Boolean processQueries(int dbVersion, String... queries) {
		boolean success = true;

		int total = queries.length;

		// Realiza a atualização do banco
		final SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

		db.beginTransaction();
		try {

			int i = 0;

			for (String sql : queries) {
				// Blank pieces are skipped and do not advance the progress counter.
				if (sql.trim().length() > 0) {
					db.execSQL(sql);

					// The counter counts only statements already executed, while total includes
					// the blanks. With four non-blank statements the reports are 0, 25, 50 and 75;
					// 100 is never published.
					publishProgress((int) (((float) i / (float) total) * 100));
					i++;

					// A cancel rolls the whole update back, and the version is not stored.
					if (isCancelled())
						throw new CancellationException();
				}
			}

			// Without this mark, endTransaction rolls back every statement executed so far.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		try {
			// The preferences are written before endTransaction, and only on success.
			if (success) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("waitForUpdateDatabase", false)
						.putInt("databaseVersion", dbVersion).commit();
			}
		} catch (Exception e) {
		}

		try {
			// This commits when the transaction was marked successful and rolls back otherwise.
			db.endTransaction();
		} catch (Exception e) {
		}

		db.close();
		return success;
	}
}
