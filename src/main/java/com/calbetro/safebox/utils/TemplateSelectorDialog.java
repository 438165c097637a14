/*
 * Shows one of two template dialogs, chosen by constructor. The selection form lists every
 * non-deleted template, decrypted and sorted by title, and scrolls toward the one whose id was
 * passed. A row click dismisses it and hands the template id to the ItemCallback. The confirmation
 * form looks up one template and shows its title, description and icon with cancel, select-another
 * and select controls, whose listeners reach back through the package-visible dialog and callback
 * fields. If that template is missing, onConfirm is called at once and no dialog is built.
 */
package com.calbetro.safebox.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbetro.safebox.R;

import java.util.ArrayList;
import java.util.Collections;

public final class TemplateSelectorDialog implements AdapterView.OnItemClickListener {
	private Context context;
	
	/**
	 * Package-visible fields are read by the listener and runnable objects constructed with this
	 * instance.
	 */
	ListView listView;
		
    private TemplateListAdapter adapter;

	private ArrayList<ListItem> items;

    // слушатель нажатий на список шаблонов
    ItemCallback listener;
    ConfirmCallback callback;
    
    int selectedPosition;
    int initialPosition = 0;
    
    /**
     * Assigned before show, so listeners that dismiss it find it set; it stays null when the
     * confirmation constructor finds no template.
     */
    AlertDialog dialog;
    
	public TemplateSelectorDialog(Context context, int initialPosition, 
			                      boolean initSelect, ItemCallback listener) {
		this.context = context;
		this.listener = listener;
		this.initialPosition = initialPosition;
			
		LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View dialogView = layoutInflater.inflate(R.layout.safebox_template_selector, null);
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
		
		dialogBuilder.setTitle("Выберите шаблон");
		dialogBuilder.setIcon(R.drawable.ic_dialog_template);
		
		dialogBuilder.setView(dialogView);
		
		Button cancelButton = (Button)dialogView.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new DialogDismissClickListener(this));
		      
		// The take-away button is made visible only when initSelect is true; otherwise the
		// layout's own visibility applies.
		if(initSelect) {
			Button takeAwayButton = (Button)dialogView.findViewById(R.id.take_away_button);
			takeAwayButton.setOnClickListener(new DialogConfirmClickListener(this));
			takeAwayButton.setVisibility(View.VISIBLE);
		}

		listView = (ListView)dialogView.findViewById(R.id.templates_list);
		listView.setOnItemClickListener(this);
		listView.setDivider(null);

		items = new ArrayList<ListItem>();		
				       
		Cursor groups = Template.getGroups(false);
		
		// The cursor starts on its first row because getGroups moves it there; each row's title
		// and description are decrypted before sorting.
		for(int i = 0; i < groups.getCount(); i++) {
			ListItem li = new ListItem(this, groups.getInt(groups.getColumnIndex("_id")),  
										 groups.getInt(groups.getColumnIndex("icon_id")),
										 SafeboxDatabase.getCipher().decryptToString(groups.getBlob(groups.getColumnIndex("title"))),
										 SafeboxDatabase.getCipher().decryptToString(groups.getBlob(groups.getColumnIndex("description")))
                          );
			
			items.add(li);
			
			groups.moveToNext();
		}
		
		groups.close();		
		
		// Sorting happens here because titles are readable only after decryption.
		Collections.sort(items, new TitleComparator(this));
		
		listView.setAdapter(adapter);
										
        adapter = new TemplateListAdapter(this, this.context, items);
        
		listView.setAdapter(adapter);

		// determine current position in listView
		TemplateListAdapter adapter = (TemplateListAdapter)listView.getAdapter();
		
		// initialPosition holds a template id here and is passed to findPositionById on the
		// adapter just installed.
		selectedPosition = adapter.findPositionById(this.initialPosition);

		// Scrolling is skipped for a negative lookup result or a non-positive id; post runs the
		// scroll later from the view's message queue rather than inside this constructor.
		if(selectedPosition >= 0 && this.initialPosition > 0) {
			listView.post(new ListScrollRunnable(this));
		}							

		dialog = dialogBuilder.create();
		// Covers a back press or outside touch, which cancels the dialog without going through any
		// button listener.
		dialog.setOnCancelListener(new DialogDismissCancelListener(this));
				
		dialog.show();
	}
	
	/**
	 * Confirmation form; listener stays null and the list click handler is never registered, so
	 * onItemClick is not reached from this form.
	 */
	public TemplateSelectorDialog(Context context, int templateId, ConfirmCallback callback) {
		this.context = context;
		this.callback = callback;
		
		// если в базе не найден шаблон, то возвращаемся на новый шаблон
		Logger.logIfEnabled("SafeboxTemplateSelector.onCreate(Confirm): templateId=" + templateId);
		
		Template temp = Template.getTemplate(templateId);
		
		// A missing template (getTemplate also returns null on a read error) skips the dialog and
		// takes the same onConfirm path as the select-another button.
		if(temp == null) {
			this.callback.onConfirm();
		} else {

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
			View dialogView = layoutInflater.inflate(R.layout.safebox_template_confirm, null);
		
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		
			dialogBuilder.setTitle("Подтверждение шаблона");
			dialogBuilder.setIcon(R.drawable.ic_dialog_template);
		
			dialogBuilder.setView(dialogView);
		
			Button cancelButton = (Button)dialogView.findViewById(R.id.cancel_button);
			cancelButton.setOnClickListener(new CancelClickListener(this));
                      
			Button selectAnNotherButton = (Button)dialogView.findViewById(R.id.select_another_button);
			selectAnNotherButton.setOnClickListener(new SelectAnotherClickListener(this));
         
			LinearLayout confirmButton = (LinearLayout)dialogView.findViewById(R.id.select_button);
			confirmButton.setOnClickListener(new SelectTemplateClickListener(this, templateId));
		       
			TextView temp_title = (TextView) dialogView.findViewById(R.id.template_title);
			temp_title.setText(temp.getTitle());
		
			TextView temp_descr = (TextView) dialogView.findViewById(R.id.template_description);
			temp_descr.setText(temp.getDescription());
		
			ImageView temp_icon = (ImageView) dialogView.findViewById(R.id.template_icon);
		
			// Negative icon ids name custom icons read from IconStore, and a missing thumbnail
			// falls back to the first built-in icon; non-negative ids index iconResIds directly.
			if(temp.getIconId() < 0) {
				// кастомная иконка - читаем из хранилища
				byte[] buffer = IconStore.readThumbnail(temp.getIconId());
			
				if(buffer != null) {
					Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
					temp_icon.setImageBitmap(bmp);			
				} else {
					temp_icon.setImageResource(AppSettings.iconResIds[0]);
				}
			} else {
				temp_icon.setImageResource(AppSettings.iconResIds[temp.getIconId()]);
			}

			dialog = dialogBuilder.create();
			dialog.setOnCancelListener(new ConfirmDialogCancelListener(this));
			dialog.show();
		}
	}

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        // Only the selection constructor registers this handler, so listener is always set when it
        // runs.
        dialog.dismiss();
        
   		// position is the clicked row, which indexes the sorted items list. The listener receives the
   		// template id, not the position.
   		listener.onTemplateSelected(items.get(position).getId());        
  }
}
