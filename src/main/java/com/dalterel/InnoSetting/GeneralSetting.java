/*
 * Central store of app-wide settings kept in static fields: enums pick the device variant, payment
 * method and store, while booleans, counts and strings tune debugging, caching, downloads and
 * bookshelf views. Fields not marked final are public and can be reassigned at runtime, while
 * final ones stay fixed constants.
 */
package com.dalterel.InnoSetting;

public class GeneralSetting {

	public static enum DeviceType {
		Standard, Kurio
	}
	
	public static enum PaymentMethod {
		GOOGLE,PAYPAL,ALIPAY
	}
	
	public static enum StoreType {
		BelugaBloo,
		Elletec
	}

	public static DeviceType devicetype = DeviceType.Standard;
	/**
	 * Defaults to ALIPAY out of the three PaymentMethod values.
	 */
	public static PaymentMethod paymentMethod = PaymentMethod.ALIPAY;

	public static boolean forceLandscape = false;
	public static boolean parentControlPasscodeLock = false;
	public static boolean debugMode = false;

	public static String resetPassword = "RESET_PASSWORD_PLACEHOLDER";
	/* TEST_MODE ALIPAY */
    public static final boolean testPriceOnAlipay = false;

    /* DEBUG Setting */
    public static final boolean debugMsg                 = false;

	/* Developer Provide Debug Mode In Application */
	public static boolean provideDebugMode = true;
	/* Debug mode Password */
	public static final String password = "DEBUG_PASSWORD_PLACEHOLDER";

	public static boolean cacheOn = false;
	// index of the tab to open in the storefront
	public static final int storeFrontDefaultTab = 0;
	public static boolean paging = true;
	public static int downloadCount = 3;
	public static int downloadSampleBookTimes = 5;
	public static int autoRefreshTime = 15;
	/**
	 * Final and null, so it never holds a device type.
	 */
	public static final String debugDeviceType = null;
	
	public static boolean showStaticBook = true;
	public static boolean showAnimationBook = true;
	public static String sharePreference = "InnopageDataTest11246";
	public static String encryptionPassword = "ENCRYPTION_PASSWORD_PLACEHOLDER";
	
	/**
	 * Both arrays start empty, so iterating them does nothing unless they are reassigned.
	 */
	public static String[] preloadBookPackageID = {};
	public static String[] freeBookPackageID = {};
	
	public static boolean enableAboutUsFragment = true;
	// the toggle button in bookshelf
	public static boolean bookshelfViewToggleEnabled = true;

    public static final boolean itemBoughtChecking = true;

    /**
     * Defaults to Elletec rather than BelugaBloo.
     */
    public static StoreType storeType = StoreType.Elletec;
	
}
