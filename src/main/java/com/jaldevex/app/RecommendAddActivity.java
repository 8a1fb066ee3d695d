/*
 * A form for recommending a phone number. It keeps a live preview of the SMS text as the name and
 * sex fields change. Submitting chains two requests: GetVerify checks the input and GETs a verify
 * endpoint. Only when JudgeVerify accepts that reply does Registration POST the recommendation,
 * and a successful JudgeRegistration sets isRefresh. CloseActivity hands isRefresh back to the
 * caller. When Config.account equals Config.cust_name, onCreate also fetches the customer record,
 * fills personData and opens a dialog. That dialog PUTs a new customer name to two customer
 * endpoints.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.BaseClass.GetSystem;
import com.jaldevex.BaseClass.NetThread;
import com.jaldevex.Data.PersonData;
import com.jaldevex.Parameter.Config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAddActivity extends Activity 
{
	private final String TAG="RecommendAddActivity";
	/**
	 * One message code per request type; the handler switches on these to route each worker reply.
	 */
	private final int VerifyPhone=1;
	private final int RegistrationPhone=2;
	private final int GET_PERSON=3;
	private final int Change_name=4;
	
	/**
	 * Verify statuses that block registration, each mapped in JudgeVerify to its own toast.
	 */
	String API_STATUS_MOBILE_RECOMMNED="9";
	String API_STATUS_MOBILE_ORDERED="16";
	String API_STATUS_MOBILE_INSTALLED="17";
	
	Button bt_recommend_sms_back;
	Button bt_recommend_sms_add;
	TextView tv_recommend_sms_message;
	EditText et_recommend_add_phone;
	EditText et_recommend_add_name;
	Spinner s_recommend_add_sex;
	/**
	 * Set to true only by a successful registration; CloseActivity returns it so the list screen
	 * knows to reload.
	 */
	Boolean isRefresh=false;
	
	/**
	 * Fed into ShowMessageContent. "xxx" stays in the preview until the name field is first
	 * edited.
	 */
	String messageName="xxx";
	String messageSex="先生";
	/**
	 * sex is set to "0" or "1" by the spinner listener. phone and name are captured in GetVerify
	 * and reused later by Registration, after the verify reply.
	 */
	String sex,phone,name;
	/**
	 * Filled from the GET_PERSON reply and read back when the name-change PUT is built.
	 */
	PersonData personData=new PersonData();
	
	ProgressDialog Dialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_recommend_add);
		
		tv_recommend_sms_message=(TextView) findViewById(R.id.tv_recommend_sms_message);
		bt_recommend_sms_back=(Button) findViewById(R.id.bt_recommend_sms_back);
		bt_recommend_sms_back.setOnClickListener(onClickListener);
		
		bt_recommend_sms_add=(Button) findViewById(R.id.bt_recommend_sms_add);
		bt_recommend_sms_add.setOnClickListener(onClickListener);
		
		et_recommend_add_phone=(EditText) findViewById(R.id.et_recommend_add_phone);
		et_recommend_add_name=(EditText) findViewById(R.id.et_recommend_add_name);
		et_recommend_add_name.addTextChangedListener(textWatcher);

		s_recommend_add_sex=(Spinner) findViewById(R.id.s_recommend_add_sex);
		ArrayAdapter<String> sexAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				GetSexData());
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		s_recommend_add_sex.setAdapter(sexAdapter);
		s_recommend_add_sex.setOnItemSelectedListener(onItemSelectedListener);	
		
		// The customer name is still the account name: load the customer and ask for a display name
		if (Judge()) 
		{
			String url=Config.URL+"customer/"+Config.vcs_cust_id+"?auth_code="+Config.auth_code;	
			new Thread(new NetThread.GetDataThread(handler,url,GET_PERSON)).start();
		}
	}
	
	View.OnClickListener onClickListener=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.bt_recommend_sms_back:
				CloseActivity();
				break;
			case R.id.bt_recommend_sms_add:
				GetVerify();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Checks run in order, and only the first failure toasts: empty phone, empty name, then length
	 * other than 11. For example "1380013800" has 10 digits and gets the phone error. The dialog
	 * opened here stays up across both requests.
	 */
	private void GetVerify() 
	{
		phone=et_recommend_add_phone.getText().toString().trim();
		name=et_recommend_add_name.getText().toString().trim();
		if (phone.equals("")) 
		{
			Toast.makeText(getApplicationContext(), R.string.recommend_sms_phone_null, Toast.LENGTH_SHORT).show();
		}
		else if (name.equals("")) 
		{
			Toast.makeText(getApplicationContext(), R.string.recommend_sms_name_null, Toast.LENGTH_SHORT).show();
		}
		else if (phone.length()!=11) 
		{
			Toast.makeText(getApplicationContext(), R.string.recommend_sms_phone_error, Toast.LENGTH_SHORT).show();
		}
		else
		{
			String url=Config.URL+"recommend/"+phone+"/verify?auth_code="+Config.auth_code;
			Dialog=ProgressDialog.show(this, getString(R.string.Note), "推荐信息提交中", true);
			new Thread(new NetThread.GetDataThread(handler,url,VerifyPhone)).start();
		}
	}
	
	/**
	 * Returns true only for a status other than 9, 16 or 17. A reply without "status" or with bad
	 * JSON leaves false with no toast, and the handler then just closes the dialog.
	 */
	private boolean JudgeVerify(String result) 
	{
		boolean flag=false;
		try
		{
			JSONObject jsonObject=new JSONObject(result);
			String status=jsonObject.getString("status");
			Log.d(TAG, status);
			
			if (status.equals(API_STATUS_MOBILE_RECOMMNED)) 
			{
				Toast.makeText(getApplicationContext(), R.string.recommend_sms_phone_recommned, Toast.LENGTH_SHORT).show();
			}
			else if (status.equals(API_STATUS_MOBILE_ORDERED)) 
			{
				Toast.makeText(getApplicationContext(), R.string.recommend_sms_phone_ordered, Toast.LENGTH_SHORT).show();
			}
			else if (status.equals(API_STATUS_MOBILE_INSTALLED)) 
			{
				Toast.makeText(getApplicationContext(), R.string.recommend_sms_phone_installed, Toast.LENGTH_SHORT).show();
			}
			else 
			{
				flag=true;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	private void Registration() 
	{
		// Registration authenticates with Business_auth_code, while the verify call uses
		// auth_code.
		String url=Config.URL+"recommend?auth_code="+Config.Business_auth_code;
		Log.d(TAG, "url = "+Config.URL+"recommend");
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type","2"));
		params.add(new BasicNameValuePair("cust_id",Config.vcs_cust_id));
		params.add(new BasicNameValuePair("mobile",phone));
		params.add(new BasicNameValuePair("name",name));
		params.add(new BasicNameValuePair("sex",sex));
		params.add(new BasicNameValuePair("business_type","1"));
		params.add(new BasicNameValuePair("cust_name",Config.cust_name));
		new Thread(new NetThread.postDataThread(handler,url,params,RegistrationPhone)).start();
	}
	
	/**
	 * Success is judged only by the presence of recommend_id. A reply with no status_code makes
	 * getString throw, so it reaches the catch and shows the same error toast.
	 */
	private void JudgeRegistration(String result) 
	{
		try
		{
			JSONObject jsonObject=new JSONObject(result);
			jsonObject.getString("status_code");
			
			if (jsonObject.opt("recommend_id")==null) 
			{
				Toast.makeText(getApplicationContext(), R.string.recommend_sms_error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				isRefresh=true;
				jsonObject.getString("recommend_id");
				Toast.makeText(getApplicationContext(), R.string.recommend_sms_ok, Toast.LENGTH_SHORT).show();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.recommend_sms_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// The dialog is left open on the accepted path because Registration continues the
			// chain, and the RegistrationPhone case closes it.
			case VerifyPhone:	
				
				Log.d(TAG, msg.obj.toString());
				if (JudgeVerify(msg.obj.toString())) 
				{
					Registration();
				}
				else
				{
					if (Dialog!=null)
					{
						Dialog.dismiss();
					}
				}
				break;
			case RegistrationPhone:
				Log.d(TAG, msg.obj.toString());
					if (Dialog!=null)
					{
						Dialog.dismiss();
					}
					JudgeRegistration(msg.obj.toString());
				break;
			// Replies from both name-change PUTs land here and are only logged.
			case Change_name:
				Log.d(TAG, msg.obj.toString());
				break;
			
			// The dialog is shown before parsing, but the user cannot press it until this method
			// returns, so personData is filled first unless parsing throws.
			case GET_PERSON:
				ShowChangeNameDialog();
				try
				{
					JSONObject jsonObject=new JSONObject(msg.obj.toString());
					// Normalised to "1" only when the field's string value is "true"; an absent
					// key or any other value gives "0".
					if (jsonObject.opt("annual_inspect_alert")==null) 
					{
						personData.setAnnual_inspect_alert("0");
					}
					else if (jsonObject.getString("annual_inspect_alert").equals("true")) 
					{
						personData.setAnnual_inspect_alert("1");
					}
					else
					{
						personData.setAnnual_inspect_alert("0");
					}
					
					if (jsonObject.opt("annual_inspect_date")==null) 
					{
						personData.setAnnual_inspect_date("");
					}
					else
					{
						personData.setAnnual_inspect_date(GetSystem.ChangeTime(jsonObject.getString("annual_inspect_date"), 1));
					}
					
					personData.setCust_type(jsonObject.getString("cust_type"));
					personData.setContacter(jsonObject.getString("contacter_tel"));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	
	AdapterView.OnItemSelectedListener onItemSelectedListener=new AdapterView.OnItemSelectedListener()
	{
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			// Positions follow GetSexData's order: 0 ("男") gives sex "0" and the first salutation,
			// 1 gives "1" and the second.
			switch (position)
			{
			case 0:
				sex="0";
				messageSex="先生";
				ShowMessageContent();
				break;
			case 1:
				sex="1";
				messageSex="女士";
				ShowMessageContent();
				break;

			default:
				break;
			}
		}	
		
		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			
		}
	};
	
	/**
	 * The order here must stay in step with the position cases in onItemSelected.
	 */
	private List<String> GetSexData() 
	{
		List<String> list=new ArrayList<String>();
		list.add("男");
		list.add("女");
		return list;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes through CloseActivity so the result still carries isRefresh.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			CloseActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void CloseActivity()
	{
		// The result is always RESULT_OK; the caller reads only the isRefresh extra.
		Intent intent=new Intent();
		intent.putExtra("isRefresh", isRefresh);
		setResult(RESULT_OK,intent);
		finish();
	};
	
	TextWatcher textWatcher=new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// Reads the field itself, trimmed, instead of the changed range.
			messageName=et_recommend_add_name.getText().toString().trim();
			Log.d(TAG, messageName);
			ShowMessageContent();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
			
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	};
	
	private void ShowMessageContent() 
	{
		tv_recommend_sms_message.setText("尊敬的"+messageName+messageSex+
				",您还为在寒冷的冬天预热汽车而烦恼吗?"+
				"您的好友"+Config.cust_name+"向您推荐可以通过手机远程启动汽车预热和卫星定位防盗的联通掌沃车业务，"+
				"现在办理仅需999元，通过网站预订还可获得超值礼包，详情请登录www.car-service.example");
	}

	/**
	 * True when the customer name still equals the account name, which is the case onCreate uses
	 * to prompt for a new name.
	 */
	private boolean Judge()
	{
		System.out.println("Config.account="+Config.account);
		System.out.println("Config.cust_name="+Config.cust_name);
		return Config.account.equals(Config.cust_name);
	}
	
	private void ShowChangeNameDialog() 
	{
    	View view_Phone=LayoutInflater.from(RecommendAddActivity.this).inflate(R.layout.change_name, null);
    	final EditText et_change_name=(EditText) view_Phone.findViewById(R.id.et_change_name);
    	AlertDialog.Builder addPhoneBuilder=new AlertDialog.Builder(RecommendAddActivity.this);
    	addPhoneBuilder.setTitle(R.string.system_note);
    	addPhoneBuilder.setView(view_Phone);
    	addPhoneBuilder.setPositiveButton(R.string.Sure,new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String name=et_change_name.getText().toString();
				// Only an exactly empty entry is rejected; the text is not trimmed here.
				if (name.equals("")) 
				{
					Toast.makeText(RecommendAddActivity.this, R.string.not_complete_not, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The local name and preview change before either PUT is sent, so later
					// Registration calls use the new name whatever the server replies.
					Config.cust_name=name;
					ShowMessageContent();
					String url=Config.URL+"customer/"+Config.vcs_cust_id+"?auth_code="+Config.auth_code+
							"&mode=simple";	
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("cust_name",name));
					
					params.add(new BasicNameValuePair("cust_type",personData.getCust_type()));
					params.add(new BasicNameValuePair("parent_cust_id","-1"));
					params.add(new BasicNameValuePair("contacter",personData.getContacter()));
					params.add(new BasicNameValuePair("annual_inspect_alert",personData.getAnnual_inspect_alert()));
					params.add(new BasicNameValuePair("annual_inspect_date",personData.getAnnual_inspect_date()));	
					// The same parameter list goes to two servers: vcs_cust_id on Config.URL and
					// cust_id on Config.businessUrl. Both replies return as Change_name.
					new Thread(new NetThread.putDataThread(handler,url,params,Change_name)).start();
					
					String businessUrl=Config.businessUrl+"customer/"+Config.cust_id+"?auth_code="+Config.auth_code+
							"&mode=simple";
					new Thread(new NetThread.putDataThread(handler,businessUrl,params,Change_name)).start();
				}
			}
		});
    	// A null listener means cancel only closes the dialog, leaving the name unchanged.
    	addPhoneBuilder.setNegativeButton(R.string.cancle, null);
    	addPhoneBuilder.show();
	
	}
}
