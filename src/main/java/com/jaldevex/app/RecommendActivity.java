/*
 * Shows the current customer's recommendation records in a list. onCreate sets up the list and
 * buttons, then GetRecommendData opens a progress dialog and starts a NetThread.GetDataThread
 * worker. Its reply comes back through the handler with what set to GetData. The handler closes
 * the dialog, turns the JSON into RecommendData rows with GetData, and installs a new
 * RecommendAdapter. The add button starts RecommendAddActivity for a result, and a returned
 * isRefresh of true triggers a fresh fetch.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jaldevex.BaseClass.GetSystem;
import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Parameter.Config;
import com.jaldevex.list.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendActivity extends Activity
{
	private static final String TAG="RecommendActivity";
	XListView listView;
	List<RecommendData> recommendDatas;
	/**
	 * Status codes kept as strings because GetStatus compares them with the server's "status"
	 * field by equals.
	 */
	String ORDER_STATUS_RECOMMEND="1";
	String ORDER_STATUS_RESERVED="2";
	String ORDER_STATUS_DONE="3";
	/**
	 * Serves as both the handler's message code for the list reply and the request code for
	 * RecommendAddActivity.
	 */
	private static final int GetData=1;
	/**
	 * Set by GetRecommendData and dismissed by the handler once the reply arrives; the null check
	 * there covers a reply arriving before any dialog exists.
	 */
	ProgressDialog Dialog=null; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_recommend);
		listView=(XListView) findViewById(R.id.lv_recommend);
		// Both pull gestures are off, so the list changes only when GetRecommendData runs again.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		Button bt_recommend_back=(Button) findViewById(R.id.bt_recommend_back);
		bt_recommend_back.setOnClickListener(onClickListener);
		Button bt_recommend_add=(Button) findViewById(R.id.bt_recommend_add);
		bt_recommend_add.setOnClickListener(onClickListener);
		
		GetRecommendData();
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.bt_recommend_back:
				finish();
				break;
			case R.id.bt_recommend_add:
				Intent intent=new Intent(getApplicationContext(),RecommendAddActivity.class);
				// Started for a result so onActivityResult can read the isRefresh flag the add
				// screen returns.
				startActivityForResult(intent, GetData);
				break;

			default:
				break;
			}
		}
	};
	private void GetRecommendData() 
	{
		try
		{
			Dialog=ProgressDialog.show(this, getString(R.string.Note), "推荐列表获取中", true);
			// Asks for type 2 records of this customer from 2001-01-01 up to today, first page of
			// 10. Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale is.
			String url=Config.URL+"recommend?auth_code="+Config.Business_auth_code+"&type="+2+
					"&cust_id="+Config.vcs_cust_id+"&start_time=2001-01-01&end_time="
					+new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())+"&page_no=1&page_count=10";
			Log.d(TAG, Config.URL+"recommend");
			// The request runs on a worker thread and posts its reply to handler with what =
			// GetData, so all view updates stay in handleMessage.
			new Thread(new NetThread.GetDataThread(handler,url,GetData)).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list view
	 * directly.
	 */
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case GetData:	
				if (Dialog!=null)
				{
					Dialog.dismiss();
				}
				Log.d(TAG, msg.obj.toString());
				// Each reply replaces the whole list and adapter, so a refresh shows only the
				// latest page and never appends.
				recommendDatas=GetData(msg.obj.toString());
				RecommendAdapter recommendAdapter=new RecommendAdapter(getApplicationContext(),recommendDatas);
				listView.setAdapter(recommendAdapter);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reads the "data" array. Any parse failure, such as a missing "data", name, status or
	 * recommend_time, ends the loop in the empty catch. The rows built before that point, possibly
	 * none, are still returned.
	 */
	private List<RecommendData> GetData(String result) 
	{
		List<RecommendData> recommendDatas=new ArrayList<RecommendData>();
		try
		{
			JSONObject jsonObject=new JSONObject(result);
			JSONArray jsonArray=jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				JSONObject jsonRecommend=jsonArray.getJSONObject(i);
				// opt returns null only for an absent key, so entries with no "mobile" field are
				// skipped rather than failing the whole parse.
				if (jsonRecommend.opt("mobile")!=null) 
				{
					RecommendData recommendData=new RecommendData();
					recommendData.setName(jsonRecommend.getString("name"));
					recommendData.setPhone(jsonRecommend.getString("mobile"));
					recommendData.setStatus(GetStatus(jsonRecommend.getString("status")));
					recommendData.setTime(GetSystem.ChangeTime(jsonRecommend.getString("recommend_time"), 2));
					recommendDatas.add(recommendData);
				}
			}
		} 
		catch (Exception e) 
		{
		}
		return recommendDatas;
	}
	
	/**
	 * Maps "1", "2" and "3" to fixed display labels. Any other code, for example "4", yields an
	 * empty status text.
	 */
	private String GetStatus(String status)
	{
		if (status.equals(ORDER_STATUS_RECOMMEND)) 
		{
			return "推荐成功";
		}
		else if (status.equals(ORDER_STATUS_RESERVED)) 
		{
			return "预订成功";
		}
		else if (status.equals(ORDER_STATUS_DONE)) 
		{
			return "办理业务";
		}
		
		return "";
	};
	
	/**
	 * Holds only display-ready strings. Status is already a label and Time is already reformatted
	 * when they are stored.
	 */
	private class RecommendData
	{
		private String Phone;
		private String Name;
		private String Status;
		private String Time;
		public String getTime()
		{
			return Time;
		}
		public void setTime(String time)
		{
			Time = time;
		}
		public String getPhone()
		{
			return Phone;
		}
		public void setPhone(String phone)
		{
			Phone = phone;
		}
		public String getName()
		{
			return Name;
		}
		public void setName(String name)
		{
			Name = name;
		}
		public String getStatus()
		{
			return Status;
		}
		public void setStatus(String status)
		{
			Status = status;
		}
		@Override
		public String toString()
		{
			return "RecommendData [Phone=" + Phone + ", Name=" + Name
					+ ", Status=" + Status + "]";
		}
		
		
	}
	
	/**
	 * Wraps the list passed in without copying it; getItemId is just the row position.
	 */
	private class RecommendAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		List<RecommendData> recommendDatas;
		
		private RecommendAdapter(Context context,List<RecommendData> recommendDatas)
	    {      
	        this.mInflater = LayoutInflater.from(context);  
	        this.recommendDatas=recommendDatas;
	    }

		@Override
		public int getCount()
		{
			return recommendDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return recommendDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder=null;
			// A new row view is inflated only when there is no recycled one. Its four TextViews
			// are cached in a ViewHolder stored as the view's tag, and recycled rows reuse them.
			if (convertView==null) 
			{
				convertView=mInflater.inflate(R.layout.activity_recommend_row, null);
				holder=new ViewHolder();
				holder.tv_recommend_phone=(TextView) convertView.findViewById(R.id.tv_recommend_phone);
				holder.tv_recommend_name=(TextView) convertView.findViewById(R.id.tv_recommend_name);
				holder.tv_recommend_status=(TextView) convertView.findViewById(R.id.tv_recommend_status);
				holder.tv_recommend_time=(TextView) convertView.findViewById(R.id.tv_recommend_time);
				convertView.setTag(holder);  
			}
			else
			{
				 holder = (ViewHolder) convertView.getTag();  
			}
			
			
			holder.tv_recommend_phone.setText(recommendDatas.get(position).getPhone());
			holder.tv_recommend_name.setText(recommendDatas.get(position).getName());
			holder.tv_recommend_status.setText(recommendDatas.get(position).getStatus());
			holder.tv_recommend_time.setText(recommendDatas.get(position).getTime());
			return convertView;
		}
		
		private class ViewHolder
		{  
			TextView tv_recommend_phone;  
			TextView tv_recommend_name;
			TextView tv_recommend_status;
			TextView tv_recommend_time;

	    }  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code. isRefresh defaults to false when the extra is absent.
		boolean isRefresh=data.getExtras().getBoolean("isRefresh",false);
		if (isRefresh) 
		{
			GetRecommendData();
		}
		
	}
}
