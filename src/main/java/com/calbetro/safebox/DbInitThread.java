/*
 * Sets up a fresh safe for a new password on a background thread. It stores an encrypted check
 * record, then fills the wiped database from an XML resource with groups, their items and folders,
 * encrypting every title and description. All the XML inserts run in one transaction. The outcome
 * reaches the handler as a message whose arg1 is -1 on success or -2 on failure, and
 * InitResultHandler reads it on the UI thread. The password field must be set before start(),
 * because run() reads it.
 */
package com.calbetro.safebox;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calbetro.safebox.utils.Logger;
import com.calbetro.safebox.utils.SafeboxDatabase;
import com.calbetro.utils.CryptoAes;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class DbInitThread extends Thread {
	/**
	 * Set by the caller before the thread starts. It is used for the check record, as the cipher
	 * key, and is returned to the handler in the success message.
	 */
	public String password;
	Handler handler;
	final SafeboxInitActivity activity;

	DbInitThread(SafeboxInitActivity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}
	
    @Override
    public final void run() {
    	Logger.logIfEnabled("SafeboxInitActivity.StartinitThread(): run()");

    	byte[] check = SafeboxDatabase.createCryptedCheck(password);
    	String logString = "SafeboxInitActivity.initDatabase(): check.len="+check.length;
    	Logger.logIfEnabled(logString);
        
    	// The wipe runs before the check record is written, so the new record is not removed by
    	// it.
    	SafeboxDatabase.clearFiles();
    	SafeboxDatabase.truncate();
    	SafeboxDatabase.insertInitRecord(check);
    	
    	// A separate cipher keyed from the same password encrypts the text fields. If it does not
    	// initialize, no rows are imported.
    	CryptoAes crypto = new CryptoAes(password);
    	boolean result = crypto.isInitialized();
    	    	
        try {
        	if( result ) {
        		// One timestamp is taken up front, so every imported row gets the same created and
        		// modified time.
        		Long timestamp = System.currentTimeMillis();
        		Boolean dbResult = true;
        		ContentValues values = new ContentValues();

        		SQLiteDatabase db = SafeboxDatabase.getDatabase();
        		
                db.beginTransaction();
                Logger.logIfEnabled("SafeboxInitActivity.StartinitThread(): db.beginTransaction()");
                
                // parse the XML init file from the raw resource and insert its records
                InputStream raw = activity.getResources().openRawResource(R.raw.database_first_init);
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document dom;
                // The stream is closed in finally, so it is released even when parsing throws.
                try {
                	dom = builder.parse(raw);
                } finally {
                	raw.close();
                }
                Element docElement = dom.getDocumentElement();
                
                // Only a root element named SafeboxDBStartupInit is imported. Any other root
                // imports nothing, yet the transaction still commits and success is reported.
                if(docElement.getNodeName().equals("SafeboxDBStartupInit")) {
                	NodeList dataElement = docElement.getChildNodes();
                	for (int i=0;i<dataElement.getLength();i++) {
                		Node dataNode = dataElement.item(i);
                		if(dataNode.getNodeName().equalsIgnoreCase("Group")) { // Groups
            				// A missing attribute makes getNamedItem return null, and a
            				// non-numeric one makes Integer.valueOf throw. Either exception
            				// reaches the catch below, which reports failure.
            				int groupId = Integer.valueOf(dataNode.getAttributes().getNamedItem("Id").getNodeValue());
            				int iconId = Integer.valueOf(dataNode.getAttributes().getNamedItem("IconId").getNodeValue());
            				String title = "";
            				String description = "";
            				NodeList childNodes = dataNode.getChildNodes();
            				for (int j=0; j<childNodes.getLength(); j++) {
            					Node childNode = childNodes.item(j);
            					String nodeName = childNode.getNodeName();
                    			// Title and Description must come before Items, because the group
                    			// row is written as soon as Items is reached; any placed after it
                    			// are not used for that group. An empty Title or Description
                    			// element has no first child, so getNodeValue throws.
                    			if(nodeName.equalsIgnoreCase("Title")) title = childNode.getFirstChild().getNodeValue();
                    			if(nodeName.equalsIgnoreCase("Description")) description = childNode.getFirstChild().getNodeValue();
                    			if(nodeName.equalsIgnoreCase("Items")) { // Items
                   					Logger.logIfEnabled("Group="+title);
                    				// values is reused for every row, so it is cleared before each
                    				// insert to drop columns left from the previous table.
                    				values.clear();
                					// Groups keep the id given in the XML, and items point back to
                					// it through group_id.
                					values.put("_id", groupId);
  	                				values.put("icon_id", iconId);
  	    	                		values.put("title", crypto.encryptString(title));
  	        		                values.put("description", crypto.encryptString(description));
  	                		    	values.put("created", timestamp);
  	                		    	values.put("modified", timestamp);
  	        		    	        // The second argument is the null-column hack, which applies
  	        		    	        // only when values is empty; here values always holds columns.
  	        		    	        db.insert("safebox_groups","icon_id",values);
                               		
                					NodeList itemNodes = childNode.getChildNodes();
                					for (int k=0; k<itemNodes.getLength(); k++) {
                						Node itemNode = itemNodes.item(k);
                      			        if(itemNode.getNodeName().equalsIgnoreCase("Item")) { // One item
                      			        	int type = Integer.valueOf(itemNode.getAttributes().getNamedItem("Type").getNodeValue());
                      			        	int visibility = Integer.valueOf(itemNode.getAttributes().getNamedItem("Visibility").getNodeValue());
                      			        	String itemTitle = "";
                      			        	NodeList fieldNodes = itemNode.getChildNodes();
                      			        	for (int m=0; m<fieldNodes.getLength(); m++) {
                    							Node fieldNode = fieldNodes.item(m);
                    							String fName = fieldNode.getNodeName();
                    							if(fName.equalsIgnoreCase("Title")) itemTitle = fieldNode.getFirstChild().getNodeValue();
                    						}
                      			        	
                      	       				Logger.logIfEnabled("Item="+itemTitle);
                      	       				values.clear();
                      	       				// sequence is the item's index among all children of
                      	       				// Items, text nodes included. It follows document
                      	       				// order but may skip numbers: with whitespace between
                      	       				// elements, the items land at 1, 3, 5.
                      	       				values.put("sequence", k);
                      	       				values.put("group_id", groupId);
                  	                		values.put("visibility", visibility);
                  	    	                values.put("title", crypto.encryptString(itemTitle));
                  	        		        values.put("type", type);
                  	                		values.put("created", timestamp);
                  	                		values.put("modified", timestamp);
                  	        		    	db.insert("safebox_items","group_id",values);
                						}
                					}
                				}
            				}
                		}

                		// Folders are read from the root's children, apart from groups. Unlike
                		// groups they get no _id, and parent_id and template_id are stored as
                		// written in the XML.
                		if(dataNode.getNodeName().equalsIgnoreCase("Folder")) { // Folders
                			int iconId = Integer.valueOf(dataNode.getAttributes().getNamedItem("IconId").getNodeValue());
                			int parentId = Integer.valueOf(dataNode.getAttributes().getNamedItem("ParentId").getNodeValue());
                			int templateId = Integer.valueOf(dataNode.getAttributes().getNamedItem("TemplateId").getNodeValue());
            				String title = "";
            				String description = "";
            				NodeList childNodes = dataNode.getChildNodes();
            				for (int j=0; j<childNodes.getLength(); j++) {
            					Node childNode = childNodes.item(j);
            					String nodeName = childNode.getNodeName();
                    			if(nodeName.equalsIgnoreCase("Title")) title = childNode.getFirstChild().getNodeValue();
                    			if(nodeName.equalsIgnoreCase("Description")) description = childNode.getFirstChild().getNodeValue();
            				}
                    		
           					values.clear();
           					values.put("parent_id", parentId);
  	                		values.put("icon_id", iconId);
  	    	                values.put("template_id", templateId);
  	    	                values.put("title", crypto.encryptString(title));
  	        		        values.put("description", crypto.encryptString(description));
  	                		values.put("created", timestamp);
  	                		values.put("modified", timestamp);
  	        		    	db.insert("safebox_folders","icon_id",values);
            			}
                	}
                }
                  
            	// setTransactionSuccessful must come before endTransaction for the inserts to be
            	// kept; endTransaction alone discards them.
            	if( dbResult ) db.setTransactionSuccessful();
        	    db.endTransaction();
        	    
             	Message msg = handler.obtainMessage();
             	// The password travels in the bundle so the handler can hand it to the success
             	// callback.
             	msg.arg1 = dbResult?-1:-2;
            	Bundle params = new Bundle();
            	params.putString("password", this.password);
           		msg.setData(params);
          		handler.sendMessage(msg);
        	}
        } catch (Exception e) {
        	// A failure rolls back the import and sends -2, so the init screen shows it failed.
        	e.printStackTrace();
        	// The inTransaction check covers an exception thrown before beginTransaction ran, when
        	// there is no transaction to end.
        	if (SafeboxDatabase.getDatabase().inTransaction()) SafeboxDatabase.getDatabase().endTransaction();
        	// obtainMessage(0, -2, 0) sets what to 0 and arg1 to -2. No bundle is attached, so the
        	// handler reads a null password, which its failure branch does not use.
        	handler.sendMessage(handler.obtainMessage(0, -2, 0));
        }
    }
}
