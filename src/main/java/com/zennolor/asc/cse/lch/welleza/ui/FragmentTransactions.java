/*
 * Starts a fragment transaction from the given manager and, on API 26 and later, turns off
 * reordering so operations run in the order they are added.
 */
package com.zennolor.asc.cse.lch.welleza.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;

public class FragmentTransactions {

	public static FragmentTransaction beginTransactionNoReorder(FragmentManager fragmentManager) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// フラグメント操作の並べ替えを無効にする
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ft.setReorderingAllowed(false);
		}
		return ft;
	}
}
