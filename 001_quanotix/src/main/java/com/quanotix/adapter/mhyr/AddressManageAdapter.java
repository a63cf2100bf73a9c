/*
 * Binds a list of Address rows, each with an address line, an edit action and a radio button, and
 * tracks the selected row in a map keyed by row position as a string. Rows come in through addAll
 * and go out through clear and removeData. getView reads the map to set each radio. A radio click
 * rewrites the map and posts an empty Message to the handler passed in. The edit action opens
 * AddOrEditAddressActivity with that row's fields.
 */
package com.quanotix.adapter.mhyr;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanotix.activity.mhjr.AddOrEditAddressActivity;
import com.quanotix.entity.Address;
import com.quanotix.manager.UIManager;
import com.quanotix.yumanjinrong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的地址管理
 */
public class AddressManageAdapter extends BaseAdapter {
	private LayoutInflater inf;
	private List<Address> data;
	
	// 创建一个HashMap对象用来存储是否被选中
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	
	Activity activity;
	/**
	 * Gets an empty Message (what 0) after each radio click, so the owner can react to a change in
	 * selection.
	 */
	Handler handler;

	public AddressManageAdapter(Activity activity,Handler handler) {
		this.inf = LayoutInflater.from(activity);
		this.data = new ArrayList<Address>();
		this.activity = activity;
		this.handler=handler;
	}

	public void clear() {
		this.data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Address getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inf.inflate(R.layout.address_list_item, null);

			vh = new ViewHolder();
			vh.address = (TextView) convertView.findViewById(R.id.address);
			vh.action = (TextView) convertView.findViewById(R.id.action);
			vh.rb_state = (RadioButton) convertView.findViewById(R.id.rb_left);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// The radio is looked up again and stored in the holder. The click listener below closes
		// over this local, so it reads the checked state of the radio in this row's own view.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.rb_left);
		vh.rb_state = radio;
		
		final Address addr = data.get(position);
		
		vh.address.setText(addr.getAddress());
		
		// 监听checkBox并根据原来的状态来设置新的状态
		boolean selectFlag=false;
		// A missing or false entry counts as unselected and is written back as false, so every
		// bound position gains a key that a later radio click can reset.
		if(states.get(String.valueOf(position)) != null
				&& states.get(String.valueOf(position)) == true){
			selectFlag = true;
		}else{
			states.put(String.valueOf(position), false);
			selectFlag = false;
		}

		// 根据isSelected来设置checkbox的选中状况
		vh.rb_state.setChecked(selectFlag);
		
		vh.action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到修改地址界面,并获取当前地址
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("address", addr.getAddress());
				map.put("id", addr.getId());
				map.put("receiver", addr.getReceiver());
				map.put("telphone", addr.getTelphone());
				map.put("postcode", addr.getPostcode());
				// The map carries the row's fields plus type 2 to AddOrEditAddressActivity through
				// UIManager.switcher.
				map.put("type", 2);
				UIManager.switcher(activity, AddOrEditAddressActivity.class,
						map);
				
			}
		});
		
		vh.rb_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every existing key is set to false first, so after the put below only the
				// clicked position can be true; it takes the radio's own checked state.
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				
				states.put(String.valueOf(position), radio.isChecked());
				//通知界面更新状态
				Message msg = Message.obtain();
				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	public void addAll(List<Address> items) {
		this.data.addAll(items);
	}
	
	/**
	 * The position-keyed selection entries below the removed row move up with their rows, and
	 * the caller must notify the view.
	 */
	public void removeData(int position){
		// The position must be in range, or List.remove throws. Example: five rows with row 1
		// removed leave four. The loop runs i = 1 to 4, copies entries 2..4 into 1..3, and sets 4
		// from the absent key 5, which reads as false.
		this.data.remove(position);
		for (int i = position; i <= data.size(); i++) {
			states.put(String.valueOf(i), Boolean.TRUE.equals(states.get(String.valueOf(i + 1))));
		}
	}

	private class ViewHolder {
		TextView address;
		TextView action;
		RadioButton rb_state;
	}


}
