/*
 * Callback for a list item click, passing the item index, category and clicked ImageButton.
 */
package com.obbero.players.interfac;

import android.widget.ImageButton;

public interface ListItemClickHelp {
	 void onClick(int index,int category,ImageButton iButton);
}
