package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Steps the store tests share: open the store as the splash does, wait, read lists and menus. */
class StoreScreens {
	static void waitUntil(AppDriver driver, BooleanSupplier done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			driver.run(100);
		}
	}

	/** Opens the store with the splash screen's intent and waits for the Store tab's book rows. */
	static StoreTabsPagerActivity openStore(AppDriver driver) throws Exception {
		StoreTabsPagerActivity store = driver.start(new Intent(RuntimeEnvironment.getApplication(), StoreTabsPagerActivity.class).putExtra("TAB", 0));
		waitUntil(driver, () -> StoreTabsPagerActivity.storeFragmentObjects.size() > 0 && loaded(StoreTabsPagerActivity.storeFragmentObjects.get(0)), 15000);
		return store;
	}

	static boolean loaded(StoreFrontFragment fragment) {
		return !fragment.refreshing && fragment.adapters.size() > 0;
	}

	/** The titles of the books the fragment's lists hold (cheap to poll). */
	static List<String> titles(StoreFrontFragment fragment) {
		List<String> out = new ArrayList<>();
		for (StoreFrontListAdapter list : new ArrayList<>(fragment.adapters)) {
			for (OPDSBookObject book : new ArrayList<>(list.bookObject)) {
				out.add(book.title);
			}
		}
		return out;
	}

	/** The texts of every row of the list as its adapter builds them (also rows scrolled out of sight). */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			View row = list.getAdapter().getView(p, null, list);
			if (row != null) {
				out.addAll(AppDriver.texts(row));
			}
		}
		return out;
	}

	static List<String> rows(StoreFrontFragment fragment) {
		return rows((ListView) fragment.getView().findViewById(R.id.list));
	}
}
