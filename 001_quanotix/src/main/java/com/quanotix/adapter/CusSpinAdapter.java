package com.quanotix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** The spinners' adapter over a list of texts; item id = position. */
public class CusSpinAdapter extends ArrayAdapter<String> {

	public CusSpinAdapter(Context context, ArrayList<String> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
