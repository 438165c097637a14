/*
 * Holds the app's settings as static state. init stores the first Context, opens the default
 * SharedPreferences and one shared Editor, reads the debuggable flag and calls initVars, which
 * derives the storage directories, date formatters and folder time option from preferences. Most
 * getters read prefs live, and every setter writes through the shared editor and commits at once.
 * Nearly every method dereferences context, prefs or editor, so init must run first. restoreState
 * reruns init when the static state was lost and reopens the database from the password that
 * saveState put in the Bundle.
 */
package com.calbetro.safebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.calbetro.safebox.R;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class AppSettings {

	  /**
	   * Set once by init; a null value is how init and restoreState tell that the class has not
	   * been initialised in this process.
	   */
	  private static Context context = null;	  
	  private static SharedPreferences prefs = null;
	  /**
	   * Single editor shared by all setters; each commit writes synchronously, so setters block
	   * until the preference file is written.
	   */
	  private static SharedPreferences.Editor editor;
	  
	  /**
	   * Becomes 1 when checkAndCreateDirs fails to create a directory; nothing in this class sets
	   * it back to 0.
	   */
	  private static int dirsError = 0;
	  
	  /**
	   * Directory tree computed in initVars from prefs, with defaults nested under the external
	   * storage root; checkAndCreateDirs sets the one it cannot create to null.
	   */
	  private static File externalDir = null;
	  private static File appDir = null;
	  private static File tempDir = null;
	  private static File backupDir = null;
	  private static File dbDir = null;
	  private static File dbFilesDir = null;
	  private static File dbIconsDir = null;

	  /**
	   * Cached at initVars time, so changing the date prefs has no effect on formatDate or
	   * formatDateTime until initVars runs again.
	   */
	  private static String dateDelimiter;
	  private static String dateFormatPattern;
	  
  	  private static SimpleDateFormat dateTimeFormat = null;
	  private static SimpleDateFormat dateFormat = null;	  
	  
	  /**
	   * Parsed once in initVars from the folder_item_time_show string pref, so later pref changes
	   * need another initVars.
	   */
	  private static int folderItemTimeShow; 
	  
	  private static boolean debuggable = false;
	  
	  public static final Charset UTF8 = Charset.forName("UTF-8");
	  
	  public static Boolean enabled = false;

	  /**
	   * Stored icon ids are indexes into this array (the confirm dialog indexes it with a
	   * template's icon id, and indexOfIcon maps a resource back), so inserting or reordering
	   * entries changes the icon shown for every stored index.
	   */
	  public static final Integer[] iconResIds = {
		  R.drawable.icons_accounts, R.drawable.icons_bag, R.drawable.icons_bank, R.drawable.icons_bank2, 
		  R.drawable.icons_books, R.drawable.icons_boy, R.drawable.icons_calendar, R.drawable.icons_car, 
		  R.drawable.icons_cart, R.drawable.icons_case, R.drawable.icons_case2, R.drawable.icons_case3, 
		  R.drawable.icons_cat, R.drawable.icons_certificate, R.drawable.icons_certificate2, 
		  R.drawable.icons_chat, R.drawable.icons_console, R.drawable.icons_console2, R.drawable.icons_creditcard, 
		  R.drawable.icons_creditcards, R.drawable.icons_dices, R.drawable.icons_dog, R.drawable.icons_exthdd, 
		  R.drawable.icons_exthdd2, R.drawable.icons_extstorage, R.drawable.icons_extstorage2, R.drawable.icons_family, 
		  R.drawable.icons_favourite, R.drawable.icons_flash, R.drawable.icons_folder, R.drawable.icons_folder2, 
		  R.drawable.icons_food, R.drawable.icons_food2, R.drawable.icons_gift, R.drawable.icons_girl, R.drawable.icons_home, R.drawable.icons_icq, 
		  R.drawable.icons_install, R.drawable.icons_install2, R.drawable.icons_insurance, R.drawable.icons_lamp, R.drawable.icons_lock, 
		  R.drawable.icons_lock2, R.drawable.icons_love, R.drawable.icons_love2, R.drawable.icons_mail, R.drawable.icons_mail2, R.drawable.icons_mail3, 
		  R.drawable.icons_man, R.drawable.icons_map, R.drawable.icons_medical, R.drawable.icons_medical2, R.drawable.icons_messenger, R.drawable.icons_mfu, 
		  R.drawable.icons_misc, R.drawable.icons_money, R.drawable.icons_note, R.drawable.icons_notebook, R.drawable.icons_passport, R.drawable.icons_phone, 
		  R.drawable.icons_phone2, R.drawable.icons_photo, R.drawable.icons_physical, R.drawable.icons_place, R.drawable.icons_safe, R.drawable.icons_security, 
		  R.drawable.icons_server, R.drawable.icons_server2, R.drawable.icons_stock, R.drawable.icons_strawberries, R.drawable.icons_sysmonitor, R.drawable.icons_text, 
		  R.drawable.icons_tickets, R.drawable.icons_web, R.drawable.icons_web2, R.drawable.icons_webcam, R.drawable.icons_webcam2, R.drawable.icons_wifi, 
		  R.drawable.icons_wireless, R.drawable.icons_woman, R.drawable.icons_image, R.drawable.icons_headphones, R.drawable.icons_microphone, R.drawable.icons_videocamera, 
		  R.drawable.icons_film, R.drawable.icons_clip, R.drawable.icons_database, R.drawable.icons_scanner, R.drawable.icons_webmoney
	  };
	 
	  /**
	   * Looks up the saved index in the textedit_font_sizes array and parses that entry; with the
	   * default index 2 it returns the third entry as a float.
	   */
	  public static float getTextEditFontSize() {
		  return Float.valueOf(context.getResources().getStringArray(R.array.textedit_font_sizes)[getTextEditFontSizeIndex()]);
	  }

	  public static Integer getTextEditFontSizeIndex() {
		  return prefs.getInt("textedit_font_size", 2);
	  }
	  
	  /**
	   * Stored as a string and parsed, so the default "0" yields 0 and a non-numeric stored value
	   * throws NumberFormatException.
	   */
	  public static Integer getFolderBackButton() {
		  return Integer.valueOf( prefs.getString("folder_back_button", "0") );
	  }
	  
	  public static Integer getTextFieldsCollapsing() {
		  // Default is the fourth entry (index 3) of text_fields_collapsing_values, used only when
		  // the key is absent.
		  String defValue = context.getResources().getStringArray(R.array.text_fields_collapsing_values)[3];
		  return Integer.valueOf( prefs.getString("text_fields_collapsing", defValue) );
	  }
	  
	  // ************************************************************************************************************
	  // версии, промежуточные значения и т.д. 
	  // ************************************************************************************************************

	  public final static boolean isDebuggable() {
		  return debuggable; 
	  }
	  
	  public static void hideDonateReminder() {
		  // Unlike the other reminders this flag is a plain boolean, so it stays set across app
		  // updates.
		  editor.putBoolean("hide_donate", true).commit();
	  }
	  
	  /**
	   * The reminder counts as hidden only while the stored version code equals the current one:
	   * hidden at version 12, it shows again after an update to 13.
	   */
	  public final static boolean isPayableReminderHidden() {		  
		  return prefs.getInt("payable_reminder_hidden", 0) == getAppVersionCode(); 
	  }

	  public final static void hidePayableReminder() {
		  editor.putInt("payable_reminder_hidden", getAppVersionCode()).commit();
	  }
	  
	  public final static boolean isMarketReminderHidden() {
		  return prefs.getInt("market_reminder_hidden", 0) == getAppVersionCode(); 
	  }

	  public final static void hideMarketReminder() {
		  editor.putInt("market_reminder_hidden", getAppVersionCode()).commit();
	  }
	  
      /**
       * Returns the package versionCode, or 0 when context is not yet set or the package lookup
       * throws.
       */
      private static int getAppVersionCode() {
    	  int version = 0; 
    	  if(context != null) {
		      try {
			      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			      version = pInfo.versionCode;
		      } catch (NameNotFoundException e) {
		    	  e.printStackTrace();
		      }
    	  }
          return version;
      }
	  
	  // ************************************************************************************************************
	  // иконки, форматирование, настройки и т.д. 
	  // ************************************************************************************************************
	  
	  public static int indexOfIcon(int resId) {
		 // Linear search; a resource id not in the array returns 0, the first icon, rather than an
		 // error.
		 for(int i = 0; i < AppSettings.iconResIds.length; i++) { 
		    if(AppSettings.iconResIds[i] == resId) {
		    	return i;
		    }
		 }
		 return 0;		
	  }

	  /**
	   * Thresholds are strict: 1024 gives "1024b", 1536 gives "1.5K" (1536/1024), and 2097152
	   * gives "2.0M". The K and M cases use an English locale, so their decimal separator is
	   * always a dot.
	   */
	  public static String formatSize(long size) {
		 return size > 1024*1024 ? String.format(Locale.ENGLISH, "%.1fM", (float)size/(1024*1024)) 
				         : size > 1024 ? String.format(Locale.ENGLISH, "%.1fK", (float)size/1024)
		        		 : String.format("%db", size);				  
	  }	  

	  /**
	   * Returns null when the key is absent.
	   */
	  public static String getStringPref(String key) {
		  return prefs.getString(key, null);
	  }
	  
	  /**
	   * Requires initVars to have run; uses the pattern cached then, with the GMT zone set there.
	   */
	  public static String formatDate(Date date) {
		  return dateFormat.format(date);
	  }
	  	  
	  // ************************************************************************************************************
	  // методы: инициализаторы
	  // ************************************************************************************************************
	  
	  public static void restoreState(Context context, Bundle state) {
		// A null context means the static state is gone, so the settings are rebuilt from the
		// context passed in.
		if( AppSettings.context == null ) {
		  Logger.logIfEnabled("SafeboxSettings.initAndRestoreState(): reinit Settings");
				  
		  AppSettings.init(context);
		}
				  
		// The database is reopened only when saveState stored a password and the database is not
		// already open, so a repeated restore does not reopen it.
		if(state != null && !SafeboxDatabase.isOpen() && state.getString("masterPassword") != null) {
		  Logger.logIfEnabled("SafeboxSettings.initAndRestoreState(): reopen Database");
		  
		  SafeboxDatabase.openWithPassword(state.getString("masterPassword"));
		}				
	  }
			  
	  public static void saveState(Bundle state) {
		// Stores the current database password under the key restoreState reads back.
		state.putString("masterPassword", SafeboxDatabase.getPassword());
	  }	
	  
	  /**
	   * Only app_dir is saved. The other directories keep their current values, and their defaults
	   * are re-derived from the new app directory only on the next initVars, unless their own keys
	   * are set.
	   */
	  public static void setAppDir(File aDir) {
		appDir = aDir;
		editor.putString("app_dir", appDir.toString()).commit();
	  }

	  /**
	   * A null value removes the key, so later reads fall back to their defaults.
	   */
	  public static void putStringPref(String key, String value) {
		if(value == null) 
			editor.remove(key).commit();
		else
			editor.putString(key, value).commit();
	  }
	  
	  /**
	   * Checks the directories in order, appDir first and dbIconsDir last. The first failure nulls
	   * that field, sets dirsError and skips the rest, so later directories are neither checked
	   * nor created; true means all six exist or were made.
	   */
	  public static boolean checkAndCreateDirs() {
		Logger.logIfEnabled("SafeboxSettings.checkAndCreateDirs()");
		
		boolean result = false;

		// exists() is tested first so that mkdirs, which returns false for a directory already
		// present, runs only for missing ones.
		if(!appDir.exists() && !appDir.mkdirs()) {
			appDir = null;
			dirsError = 1;
		} else if(!tempDir.exists() && !tempDir.mkdirs()) {
			tempDir = null;
			dirsError = 1;
		} else if(!backupDir.exists() && !backupDir.mkdirs()) {
			backupDir = null;
			dirsError = 1;
		} else if(!dbDir.exists() && !dbDir.mkdirs()) {
			dbDir = null;
			dirsError = 1;
		} else if(!dbFilesDir.exists() && !dbFilesDir.mkdirs()) {
			dbFilesDir = null;
			dirsError = 1;
		} else if(!dbIconsDir.exists() && !dbIconsDir.mkdirs()) {
			dbIconsDir = null;
			dirsError = 1;
		} else {
			result = true;
		}
		
		return result;
	  }
	  
	  public static boolean init(Context aContext) {
		// Only the first call does anything; later calls keep the original context and still
		// return true.
		if(AppSettings.context == null) {
			AppSettings.context = aContext;
			
			externalDir = Environment.getExternalStorageDirectory();
			// prefs and editor must be set before initVars, which reads every path and format from
			// them.
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			editor = prefs.edit();
			
            PackageManager pm = aContext.getPackageManager();
	        try {
            	// debuggable stays false if the package lookup fails, since the exception is
            	// ignored.
            	debuggable = (0 != (pm.getApplicationInfo(context.getPackageName(), 0).flags &= ApplicationInfo.FLAG_DEBUGGABLE));
            }
            catch (NameNotFoundException e) {}
	        
			Logger.logIfEnabled("SafeboxSettings.init() AppVersionCode=" + getAppVersionCode());
			
			initVars();
		}
		return true;
	  }
	  
  	  public static String formatDateTime(Date date) {
  		return dateTimeFormat.format(date);
  	  }

	  public static void initVars() {
		Logger.logIfEnabled("SafeboxSettings.initVars()");
			
		// Each directory falls back to a path under its parent. With external root R and no prefs
		// this gives R/mySafebox, R/mySafebox/Temp and R/mySafebox/DB/Files. A stored key
		// overrides only that directory, and its children still default under the resolved parent.
		appDir = new File(prefs.getString("app_dir", externalDir.toString() + "/mySafebox"));
		tempDir = new File(prefs.getString("temp_dir", appDir.toString() + "/Temp"));
		backupDir = new File(prefs.getString("backup_dir", appDir.toString() + "/Backup"));
		dbDir = new File(prefs.getString("db_dir", appDir.toString() + "/DB"));
		dbFilesDir = new File(prefs.getString("db_files_dir", dbDir.toString() + "/Files"));
		dbIconsDir = new File(prefs.getString("db_custom_icons_dir", dbDir.toString() + "/Icons"));
			
		// Defaults are the first entries of the date_delimiter and date_formats arrays.
		dateDelimiter = prefs.getString("date_delimiter", context.getResources().getStringArray(R.array.date_delimiter)[0]);
		dateFormatPattern = prefs.getString("date_format", context.getResources().getStringArray(R.array.date_formats)[0]);
		// Every ? in the pattern becomes the delimiter, so dd?MM?yyyy with "." becomes dd.MM.yyyy
		// HH:mm here. This formatter keeps the default time zone.
		dateTimeFormat = new SimpleDateFormat(dateFormatPattern.concat(" HH:mm").replaceAll("\\?", dateDelimiter));
		dateFormat = new SimpleDateFormat(dateFormatPattern.replaceAll("\\?", dateDelimiter));
		// Date fields hold midnight GMT of the day picked, so they are shown in GMT in every zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					
		Resources res = context.getResources();
		String[] items = res.getStringArray(R.array.folder_item_time_show_values);
		// Default is the third entry of folder_item_time_show_values; the string is parsed to an
		// int, so a non-numeric entry throws during init.
		String item = prefs.getString("folder_item_time_show", items[2]);
		folderItemTimeShow = Integer.valueOf(item);
	  }
	  
	  // ************************************************************************************************************
	  // файлы, папки
	  // ************************************************************************************************************

	  public static int getDirsError() {
		return dirsError;
	  }

	  /**
	   * This and the other directory getters return null for a directory that checkAndCreateDirs
	   * failed to create.
	   */
	  public static File getAppDir() {
		return appDir;
	  }
	  
	  public static File getTempDir() {
		return tempDir;
	  }

	  public static File getBackupDir() {
		return backupDir;
	  }

	  public static File getDbDir() {
		return dbDir;
	  }

	  public static File getDbFilesDir() {
		return dbFilesDir;
	  }

	  public static File getDbIconsDir() {
		return dbIconsDir;
	  }
	  
	  public static String getDateDelimiter() {
		return dateDelimiter;
	  }

	  public static String getDateFormat() {
		return dateFormatPattern;
	  }	  

	  public static boolean isFoldersFirst() {
		  return prefs.getBoolean("folders_first", true);
	  }
	  
	  public static boolean isVibrating() {
		return prefs.getBoolean("vibrating", true);
	  }
	  
	  public static Integer getAutolockTimeout() {		  
		  // Default is the second entry (index 1) of locker_periods; stored and default strings
		  // are both parsed with Integer.valueOf.
		  String[] items = context.getResources().getStringArray(R.array.locker_periods);
		  
		  String defValue = items[1];
		  
		  String item = prefs.getString("autolock_timeout", defValue);
		  
		  return Integer.valueOf(item);
	  }
	  
	  public static boolean isCloseConfirm() {
		  return prefs.getBoolean("close_confirm", true);
	  }
	  
	  public static boolean isShowFolderPath() {		  
		  return prefs.getBoolean("show_folder_path", true);
	  }

	  public static boolean isShowClipboard() {		  
		  return prefs.getBoolean("show_clipboard", true);
	  }

	  public static boolean isShowFolderUp() {		  
		  return prefs.getBoolean("show_folder_up", true);
	  }
	  
	  public static Integer getFolderItemTimeShow() {
		  return folderItemTimeShow;
	  }
	  
	  public static boolean isShowSecurityDialogs() {		  
		  // Stored as a hide flag, so the result is inverted: an absent key means the dialogs are
		  // shown.
		  return !prefs.getBoolean("hide_security_dialogs", false);
	  }
	  
	  public static boolean isNumericKeyboardOnLogin() {
		  return prefs.getBoolean("numeric_keyboard_on_login", false);
	  }

	  public static boolean isAutologinOnRightPass() {
		  return prefs.getBoolean("autologin_on_right_pass", false);
	  }
	  	  
	  public static Integer getFoldersSortOrder() {
		  // The sort-order getters return 0 until the matching setter has stored a value.
		  return prefs.getInt("folders_sort_order", 0);
	  }
	  
	  public static Integer getGroupsSortOrder() {
		  return prefs.getInt("groups_sort_order", 0);
	  }
	  
	  public static Integer getCardsSortOrder() {
		  return prefs.getInt("cards_sort_order", 0);
	  }
	  
	  public static Integer getSearchSortOrder() {
		  return prefs.getInt("search_sort_order", 0);
	  }	  

	  public static void setFoldersSortOrder(int aOrder) {
		  editor.putInt("folders_sort_order", aOrder).commit();
	  }
	  
	  public static void setGroupsSortOrder(int aOrder) {
		  editor.putInt("groups_sort_order", aOrder).commit();
	  }
	  
	  public static void setCardsSortOrder(int aOrder) {
		  editor.putInt("cards_sort_order", aOrder).commit();
	  }
	  
	  public static void setSearchSortOrder(int aOrder) {
		  editor.putInt("search_sort_order", aOrder).commit();
	  }	  

	  public static void setTextEditFontSize(int size) {
		  // Stores the index into textedit_font_sizes, not a size; getTextEditFontSize maps it
		  // back.
		  editor.putInt("textedit_font_size", size).commit();
	  }
}
