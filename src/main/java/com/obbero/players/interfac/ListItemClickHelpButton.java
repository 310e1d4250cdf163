/*
 * Callback for a list item click, passing the item index, category and clicked Button.
 */
package com.obbero.players.interfac;

import android.widget.Button;

public interface ListItemClickHelpButton {
	 void onClick(int index,int category,Button button);
}
