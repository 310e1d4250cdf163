/*
 * Callback for a list item click with index, category and TextView, plus an integer discount
 * setter.
 */
package com.obbero.players.interfac;

import android.widget.TextView;

public interface ListItemClickVipRecharge {
	 void onClick(int index,int category,TextView tv);
	 void setDiscount(int discount);
}
