/*
 * Walks from the store's category tabs into a subcategory screen, then into a segment of books,
 * and checks the grids, titles and book rows at each step. Fragments are read from the static
 * lists StoreTabsPagerActivity keeps, allFragmentObjects and storeFragmentObjects. The last check
 * makes sure that destroying the two new screens drops only the segment's entry from the store tab
 * list.
 */
package com.dalterel.BookStore.InnoBookStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreCategoryTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startBookServer();
	}

	private static GridView grid(StoreCategoryFragment fragment) {
		return (GridView) fragment.getView().findViewById(R.id.categoryList);
	}

	/**
	 * Searches only the children currently laid out, so the title must be on screen; the child
	 * index serves as both the position and the id of the click.
	 */
	private static void tap(GridView grid, String title) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (AppDriver.texts(grid.getChildAt(i)).contains(title)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError(title + " not in " + AppDriver.texts(grid));
	}

	@Test
	public void categoryTabOpensSubcategoriesAndTheirBooks() throws Exception {
		AppDriver driver = new AppDriver();
		StoreTabsPagerActivity store = StoreScreens.openStore(driver);
		ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
		// Pages to each tab from 1 to 3 in turn, letting the driver run after each, before the
		// fragments at indexes 3 and 4 are read.
		for (int tab = 1; tab <= 3; tab++) {
			pager.setCurrentItem(tab);
			driver.run(200);
		}
		StoreCategoryFragment categories = (StoreCategoryFragment) StoreTabsPagerActivity.allFragmentObjects.get(3);
		StoreCategoryFragment ranked = (StoreCategoryFragment) StoreTabsPagerActivity.allFragmentObjects.get(4);
		// Waits up to 10 s until neither grid is refreshing and the ranked grid has children.
		StoreScreens.waitUntil(driver, () -> !categories.refreshing && !ranked.refreshing && grid(ranked).getChildCount() > 0, 10000);
		assertEquals(Arrays.asList("Animals", "By Age", "Learning", "Stories"), AppDriver.texts(grid(categories)));
		// Ranked entries begin with their rank, so the first reads "1. " followed by its title.
		assertTrue(AppDriver.texts(grid(ranked)).toString(), AppDriver.texts(grid(ranked)).get(0).startsWith("1. "));
		List<StoreFrontFragment> storeTabs = StoreTabsPagerActivity.storeFragmentObjects;
		// Three store tabs are registered at this point; the segment screen later adds a fourth,
		// read as the last element.
		assertEquals(3, storeTabs.size());

		tap(grid(categories), "By Age");
		StoreScreens.waitUntil(driver, () -> driver.top() instanceof StoreCategoryActivity, 3000);
		StoreCategoryActivity ages = (StoreCategoryActivity) driver.top();
		assertEquals("Category", ages.getSupportActionBar().getTitle());
		GridView ageGrid = (GridView) ages.findViewById(R.id.categoryList);
		// The By Age screen fills its grid with four age groups.
		StoreScreens.waitUntil(driver, () -> ageGrid.getChildCount() == 4, 10000);
		tap(ageGrid, "Age 1+");
		StoreScreens.waitUntil(driver, () -> driver.top() instanceof StoreActivity, 3000);
		StoreActivity segment = (StoreActivity) driver.top();
		StoreFrontFragment books = storeTabs.get(storeTabs.size() - 1);
		StoreScreens.waitUntil(driver, () -> books.getView() != null && StoreScreens.loaded(books), 10000);
		assertEquals("Age 1+", segment.getSupportActionBar().getTitle());
		List<String> rows = StoreScreens.rows(books);
		// The Age 1+ segment holds Sleepy Bear and Dancing Shapes, but not Happy Frog.
		assertTrue(rows.toString(), rows.contains("Sleepy Bear") && rows.contains("Dancing Shapes") && !rows.contains("Happy Frog"));

		// closing both screens leaves the store tabs registered
		driver.activities.get(driver.activities.size() - 1).pause().stop().destroy();
		driver.activities.get(driver.activities.size() - 2).pause().stop().destroy();
		// The segment's fragment, added as the fourth entry, leaves the list when its screen is
		// destroyed, while the three store tabs stay.
		assertEquals(3, storeTabs.size());
	}
}
