/*
 * Sends vehicle commands as text messages to the selected vehicle's SIM number and matches
 * incoming inbox replies to show the result. At startup, init wires the buttons and registers an
 * SMS-sent receiver and an SMS content observer. It then loads the vehicle list from the local
 * database into Config.carDatas and selects a vehicle, which sets sim and the open/lock command
 * codes. Confirming a command stores it in timeData, the single pending command. A background
 * thread ticks the handler once per second to count timeData down until it times out, unless a
 * matching reply read by SmsContent clears it first through VerificationMessage and SMSBackRemove.
 */
package com.jaldevex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jaldevex.BaseClass.GetSystem;
import com.jaldevex.BaseClass.MapManager;
import com.jaldevex.Data.AllCars;
import com.jaldevex.Data.CallPhoneAdapter;
import com.jaldevex.Data.CarData;
import com.jaldevex.Data.PhoneData;
import com.jaldevex.Data.TimeData;
import com.jaldevex.Parameter.Config;
import com.jaldevex.sql.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p> 离线控制界面  ,两个车辆以上 显示Spinner控件, </p>
 */
public class OfflineActivity extends Activity
{
   private final String TAG = "MainActivity";
   /* 开锁指令和关锁指令，开锁：KS 为非一键诊断设备 开锁：CF 为一诊设备 */
   private String cmd_open = "CF";
   /**
    * Both command codes are overwritten by offLineOnSelected for each selected vehicle, to CF/SF
    * or KS/GS. Replies are matched against whichever value is current when they arrive.
    */
   private String cmd_lock = "SF";
   
   /**
    * Fixed command codes shared by every vehicle type; cmd_stop is sent both by the start dialog
    * and by the sound button.
    */
   private static final String cmd_stop = "XH";
   private static final String cmd_start = "QD";
   private static final String cmd_dw = "DW";
   
   // 超时消息类型，倒计时次数120
   private final int SMS_OUTTIME = 17;
   /**
    * Starting tick count for a pending command. MainThread posts one tick per second, so a command
    * waits about two minutes for a reply.
    */
   private final int spanTime = 120;
   /**
    * Position of the vehicle last picked in offLineOnSelected, kept alongside Config.index.
    */
   int index = 0;// 记录位置
   private boolean isATerminal = true;
   ImageView iv_button_start, iv_car, iv_UnReadMsg, iv_perfrenece_UnReadMsg;
   
   int PicSize = 16;
   Button iv_lock, iv_open, iv_contor, iv_un_contor, bt_contor_location, bt_contor_Diagnosis,
         bt_control_call;
   
   // 车辆数据
   CarData carData = null;
   Spinner s_car;
   //spinner数据
   List<String> list = new ArrayList<String>();
   //spinner显示
   ArrayAdapter<String> carAdapter;
   //电话薄数据
   List<PhoneData> phoneDatas;
   /**
    * SIM number of the selected vehicle: the destination of every command SMS and the sender
    * expected on its reply.
    */
   String sim;  
   //时间对象
   TimeData timeData = null;
   //短信广播
   SendMessageBroadCastReceiver sendMessageBroadCastReceiver;
   //短信数据库
   SmsContent content;
   //地图管理类
   MapManager mapManager = new MapManager(this);
   
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      init();
   }
   
   /**
    * Routes each button to its action; every action except diagnosis first requires carData to be
    * non-null.
    */
   View.OnClickListener onClickListener = new View.OnClickListener()
   {
      @Override
      public void onClick(View v)
      {
         switch (v.getId())
         {
            case R.id.iv_lock:
               onClickClose();
               break;
            case R.id.iv_open:
               onClickOpen();
               break;
            case R.id.iv_contor:
               onClickFindCar();
               break;
            case R.id.iv_un_contor:
               onClickSound();
               break;
            case R.id.iv_button_start:
               onClickStart();
               break;
            case R.id.bt_contor_Diagnosis:
               // The diagnosis button does nothing for terminals whose record says isATerminal is
               // true; for other terminals it only shows a toast.
               if (!isATerminal)
               {
                  Toast.makeText(OfflineActivity.this, R.string.app_no, Toast.LENGTH_SHORT).show();
               }
               break;
            case R.id.bt_control_call:
               onClickCall();
               break;
            case R.id.bt_contor_location:
               onClickLocation();
               break;
            default:
               break;
         }
      }
   };
   /**
    * Runs on the UI thread and receives the once-per-second SMS_OUTTIME ticks from MainThread; a
    * null timeData means no command is pending, so the tick is ignored.
    */
   Handler handler = new Handler()
   {
      @Override
      public void handleMessage(Message msg)
      {
         super.handleMessage(msg);
         switch (msg.what)
         {
            case SMS_OUTTIME:
               if (timeData != null)
               {
                  // With times set to 120, ticks 1 through 120 bring it down to 0, and the 121st
                  // tick reports that no reply came and drops the pending command.
                  if (timeData.times == 0)
                  {
                     mapManager.ShowUnControlBack(GetSystem.GetCmdName(timeData.getCmd()), sim);
                     timeData = null;
                  }
                  else
                  {
                     timeData.times--;
                     System.out.println(timeData.toString());
                  }
               }
               break;
            default:
               break;
         }
      }
   };
   
   // 当被选中时
   AdapterView.OnItemSelectedListener onItemSelectedListenerControl = new AdapterView.OnItemSelectedListener()
   {
      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
         
      }
      
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
         System.out.println("控制页面OnItemSelectedListener");
         offLineOnSelected(position);
         // Publishes the chosen position globally after offLineOnSelected has loaded that
         // vehicle's SIM and command codes.
         Config.index = position;
      }
   };
   
   /** 短信提示语句 */
   String sms_lock_ok = "锁车成功";// 锁车成功
   String sms_lock_error = "锁车失败";
   
   String sms_sf_ok = "设防成功";
   String sms_sf_error = "设防失败";
   
   
   String sms_unlock_ok = "解锁成功";// 解锁成功
   String sms_unlock_error = "解锁失败";
   
   String sms_cf_ok = "撤防成功";
   String sms_cf_error = "撤防失败";
   
   String sms_start_ok = "启动成功";// 启动
   String sms_start_error = "启动失败";
   
   String sms_unstart_ok = "熄火成功";// 熄火
   String sms_unstart_error = "熄火失败";
   
   /**
    * Reply phrases are matched as substrings of the SMS body in VerificationMessage, so
    * sms_uncontrols also matches sms_uncontrol.
    */
   String sms_uncontrol = "指令无回复";
   String sms_uncontrols = "主机异常，指令无回复";
   String accessory = "0";
   String Adress = "0";
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean isback = false;
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         // 当一次点击返回，当前的时间
         long currentTime = System.currentTimeMillis();
         // A second back press within waitTime exits. For example, a first press at t=0 shows the
         // toast, a press at 1500 ms finishes and exits, while a press at 2500 ms only shows the
         // toast again.
         if (touchTime == 0 || (currentTime - touchTime) >= waitTime)
         {
            Toast.makeText(this, "再按一次退出客户端", Toast.LENGTH_SHORT).show();
            touchTime = currentTime;
         }
         else
         {
            finish();
            MyApplication.getInstance().exit();
         }
         isback = true;
      }
      else
      {
         isback = super.onKeyDown(keyCode, event);
      }
      return isback;
   }
   
   /**
    * Window, in milliseconds, between two back presses for them to count as an exit request;
    * touchTime 0 means no earlier press.
    */
   long waitTime = 2000;
   long touchTime = 0;
   
   private void onClickStart()
   {
      // Offers the stop command (negative button) and the start command (positive button); either
      // choice replaces any command still pending.
      if (carData != null)
      {
         new AlertDialog.Builder(this).setTitle(R.string.system_note)
               .setMessage("终端通讯异常，指令将通过短信发送").setNegativeButton("发送熄火指令", new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     // Registering the pending command before sending lets a fast reply be
                     // matched, and starts the countdown at spanTime.
                     timeData = new TimeData();
                     // 通过设备的sim卡进行返回
                     timeData.setSim(sim);
                     timeData.setTimes(spanTime);
                     timeData.setCmd(cmd_stop);
                     System.out.println("sim = " + sim + " , cmd = " + cmd_stop);
                     SmsManager sms = SmsManager.getDefault();
                     Intent sendIntent = new Intent("SENT_SMS_ACTION");
                     // The sent-result broadcast is delivered to SendMessageBroadCastReceiver,
                     // which was registered in init for this action.
                     PendingIntent sendPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, sendIntent, 0);
                     sms.sendTextMessage(sim, null, cmd_stop, sendPendingIntent, null);

                  }
               }).setPositiveButton("发送启动指令", new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     timeData = new TimeData();
                     timeData.setSim(sim);
                     timeData.setTimes(spanTime);
                     timeData.setCmd(cmd_start);
                     System.out.println("sim = " + sim + " , cmd = " + cmd_start);
                     SmsManager sms = SmsManager.getDefault();
                     Intent sendIntent = new Intent("SENT_SMS_ACTION");
                     PendingIntent sendPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, sendIntent, 0);
                     sms.sendTextMessage(sim, null, cmd_start, sendPendingIntent, null);
                  }
               }).show();
      }
   }
   
   private void onClickOpen()
   {
      // carData is set only when GetUserLocation found at least one vehicle, so with an empty list
      // every command button is inert.
      if (carData == null)
      {
         System.out.println("carData为空");
      }
      else
      {
         SendSms(cmd_open);
      }
   }
   
   private void onClickClose()
   {
      if (carData != null)
      {
         SendSms(cmd_lock);
      }
   }
   
   
   private void onClickFindCar()
   {
      if (carData != null)
      {
         SendSms(cmd_dw);
      }
   }
   
   private void onClickSound()
   {
      if (carData != null)
      {
         // Sends the same code as the stop option, so its reply is matched through the cmd_stop
         // branch of VerificationMessage.
         SendSms(cmd_stop);
      }
   }
   
   private void onClickCall()
   {
      if (carData != null)
      {
         // 打电话
         if (phoneDatas == null || phoneDatas.size() <= 0)
         {
            // A null or empty phone list only produces this toast; no dialog is built.
            Toast.makeText(getApplicationContext(), R.string.no_call_phone, Toast.LENGTH_SHORT).show();
         }
         else
         {
            // 查看电话列表
            final View view_Phone = LayoutInflater.from(OfflineActivity.this).inflate(R.layout.phone_list, null);
            // Each list row maps by position to phoneDatas, which the click handler below relies
            // on.
            final ListView lv_phone = (ListView) view_Phone.findViewById(R.id.lv_call);
            CallPhoneAdapter callPhoneAdapter = new CallPhoneAdapter(getApplicationContext(), phoneDatas);
            lv_phone.setAdapter(callPhoneAdapter);
            lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id)
               {
                  // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                  // place the call.
                  String phone = "tel:" + phoneDatas.get(position).getPhone();
                  Uri uri = Uri.parse(phone);
                  Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                  startActivity(intent);
               }
            });
            AlertDialog.Builder addPhoneBuilder = new AlertDialog.Builder(this);
            addPhoneBuilder.setTitle(R.string.choose_phone);
            addPhoneBuilder.setView(view_Phone);
            addPhoneBuilder.setNegativeButton(R.string.cancle, null);
            addPhoneBuilder.show();
         }
      }
   }
   
   private void onClickLocation()
   {
      if (carData != null)
      {
         Toast.makeText(this, R.string.cnt_use, Toast.LENGTH_SHORT).show();  //目前没有实现
      }
   }
   
   private void bindSpinner()
   {
      // Appends names in Config.carDatas order, so a spinner position is also an index into
      // Config.carDatas.
      for (int i = 0; i < Config.carDatas.size(); i++)
      {
         list.add(Config.carDatas.get(i).getObj_name());
      }
      carAdapter = new ArrayAdapter<String>(this, R.layout.myspinner, list);
      carAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      s_car.setAdapter(carAdapter);
      // Selections then flow through offLineOnSelected, which loads the chosen vehicle's SIM and
      // command codes.
      s_car.setOnItemSelectedListener(onItemSelectedListenerControl);
   }
   
   /**
    * 离线控制，车辆选择之后进行车辆信息的启动
    * 
    * @param position
    */
   private void offLineOnSelected(int position)
   {
      // position must be a valid index into Config.carDatas, which bindSpinner and GetUserLocation
      // both guarantee.
      sim = Config.carDatas.get(position).getSim();
      System.out.println("position = " + position + ",sim = " + sim);
      index = position;
      String obj_id = Config.carDatas.get(position).getObj_id();
      DBHelper dbHelper = new DBHelper(this);
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      // Reads that vehicle's stored row; its info column holds the JSON that decides the command
      // codes.
      Cursor cursor = db.query("wise_unicom_zwc", null, "obj_id = ?", new String[] { obj_id }, null, null, null);
      // The break makes this run at most once, on the first row; with no row, the command codes
      // and isATerminal keep their previous values.
      while (cursor.moveToFirst())
      {
         
         String info = cursor.getString(cursor.getColumnIndex("info"));
         try
         {
            
            // A missing isATerminal key or a malformed string throws into the catch, again leaving
            // the earlier codes unchanged.
            JSONObject o = new JSONObject(info);
            // 如果为W11终端，否则为其他终端。
            if (o.getString("isATerminal").equals("true"))
            {
               Log.d(TAG, "W11终端");
               isATerminal = true;
               cmd_open = "CF";
               cmd_lock = "SF";
               iv_lock.setText("关锁");
               iv_open.setText("开锁");
               Drawable drawable = getResources().getDrawable(R.drawable.icon_hos);
               bt_contor_Diagnosis.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
               bt_contor_Diagnosis.setText(R.string.one_Diagnosis);
            }
            else
            {
               Log.d(TAG, "其他终端");
               isATerminal = false;
               cmd_open = "KS";
               cmd_lock = "GS";
               iv_lock.setText("关锁");
               iv_open.setText("开锁");
               Drawable drawable = getResources().getDrawable(R.drawable.icon_hos);
               bt_contor_Diagnosis.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
               bt_contor_Diagnosis.setText(R.string.one_Diagnosis);
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         break;
      }
      cursor.close();
      db.close();
      
      // Resets the button visuals to the neutral state for the newly selected vehicle, whatever
      // the previous vehicle showed.
      iv_open.setBackgroundResource(R.drawable.iv_open);
      iv_open.setTextColor(Color.BLACK);
      iv_lock.setBackgroundResource(R.drawable.iv_lock);
      iv_lock.setTextColor(Color.BLACK);
      iv_button_start.setBackgroundResource(R.drawable.iv_button_start);
      iv_contor.setText("定位");
      iv_un_contor.setText("声光");
      iv_un_contor.setBackgroundResource(R.drawable.button_un_contor_press);
   }
   
   /** 进行短信的检索 */
   private void VerificationMessage(String phone, String Message)
   {
      /** 是否显示网关短信提示 */
      if (Message.indexOf(sms_sf_ok) >= 0 || Message.indexOf(sms_cf_ok) >= 0
            || Message.indexOf(sms_uncontrol) >= 0 || Message.indexOf(sms_uncontrols) >= 0)
      {
         // Only shows a notice here; command matching happens separately below.
         mapManager.ShowTerminalSmsOk();
      }
      
      // Branches are tested in this order and only the first match is used. For example, "锁车成功"
      // from the sender in timeData, with SF pending, clears it through cmd_lock and turns the
      // lock button red.
      boolean isChange = false;
      if (Message.indexOf(sms_sf_ok) >= 0 || Message.indexOf(sms_lock_ok) >= 0
            || Message.indexOf(sms_lock_error) >= 0 || Message.indexOf(sms_sf_error) >= 0)
      {
         isChange = SMSBackRemove(phone, cmd_lock);
      }
      else if (Message.indexOf(sms_cf_ok) >= 0 || Message.indexOf(sms_unlock_ok) >= 0
            || Message.indexOf(sms_unlock_error) >= 0 || Message.indexOf(sms_cf_error) >= 0)
      {
         isChange = SMSBackRemove(phone, cmd_open);
      }
      else if (Message.indexOf(sms_start_ok) >= 0 || Message.indexOf(sms_start_error) >= 0)
      {
         isChange = SMSBackRemove(phone, cmd_start);
      }
      else if (Message.indexOf(sms_unstart_ok) >= 0 || Message.indexOf(sms_unstart_error) >= 0)
      {
         isChange = SMSBackRemove(phone, cmd_stop);
      }
      else
      {
         // Any other body is treated as a reply to the locate command.
         isChange = SMSBackRemove(phone, cmd_dw);
      }
      
      // Visuals and toasts change only when the reply actually cleared the pending command; error
      // replies clear it without changing the buttons.
      if (isChange)
      {
         if (Message.indexOf(sms_lock_ok) >= 0)
         {
            System.out.println("锁车");
            iv_lock.setTextColor(Color.RED);
            iv_lock.setBackgroundResource(R.drawable.button_lock_press);
            iv_open.setTextColor(Color.BLACK);
            iv_open.setBackgroundResource(R.drawable.button_open);
            Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
         }
         // 当开锁成功。
         else if (Message.indexOf(sms_unlock_ok) >= 0)
         {
            System.out.println("开锁");
            iv_open.setTextColor(Color.RED);
            iv_open.setBackgroundResource(R.drawable.button_open_press);
            iv_lock.setTextColor(Color.BLACK);
            iv_lock.setBackgroundResource(R.drawable.button_lock);
            Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
         }
         else if (Message.indexOf(sms_start_ok) >= 0)
         {
            System.out.println("启动");
            iv_button_start.setBackgroundResource(R.drawable.iv_stop);
            Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
            
         }
         else if (Message.indexOf(sms_unstart_ok) >= 0)
         {
            System.out.println("熄火");
            iv_button_start.setBackgroundResource(R.drawable.iv_button_start);
            Toast.makeText(this, Message, Toast.LENGTH_SHORT).show();
         }
      }
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Stops MainThread after its current sleep, and unregisters the receiver and observer
      // registered in init.
      isRun = false;
      unregisterReceiver(sendMessageBroadCastReceiver);
      getContentResolver().unregisterContentObserver(content);
   }
   
   /** 初始化设备名称控件、功能 */
   private void init()
   {
      // 将该页面添加到记录桟。
      MyApplication.getInstance().addActivity(this);
      // The layout must be set before the findViewById calls below, or they return null.
      setContentView(R.layout.control);
      
      iv_button_start = (ImageView) findViewById(R.id.iv_button_start);
      iv_button_start.setOnClickListener(onClickListener);
      
      s_car = (Spinner) findViewById(R.id.s_car);
      iv_open = (Button) findViewById(R.id.iv_open);
      iv_open.setOnClickListener(onClickListener);
      iv_lock = (Button) findViewById(R.id.iv_lock);
      iv_lock.setOnClickListener(onClickListener);
      iv_contor = (Button) findViewById(R.id.iv_contor);
      iv_contor.setOnClickListener(onClickListener);
      iv_un_contor = (Button) findViewById(R.id.iv_un_contor);
      iv_un_contor.setOnClickListener(onClickListener);
      
      bt_contor_location = (Button) findViewById(R.id.bt_contor_location);
      bt_contor_location.setOnClickListener(onClickListener);
      bt_contor_Diagnosis = (Button) findViewById(R.id.bt_contor_Diagnosis);
      bt_contor_Diagnosis.setOnClickListener(onClickListener);
      bt_control_call = (Button) findViewById(R.id.bt_control_call);
      bt_control_call.setOnClickListener(onClickListener);
      // 初始化短信监听者
      sendMessageBroadCastReceiver = new SendMessageBroadCastReceiver();
      // Registered before any command can be sent, so every send result gets a toast.
      registerReceiver(sendMessageBroadCastReceiver, new IntentFilter("SENT_SMS_ACTION"));
      
      content = new SmsContent(new Handler());
      // Passing true for descendants also reports changes under sub-paths such as the inbox.
      getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
      
      // Runs after all views are bound, because selecting a vehicle sets button texts and
      // backgrounds.
      GetUserLocation();
      // Starts the one-second tick source for command timeouts.
      new Thread(new MainThread()).start();
   }
   
   boolean isRun = true;
   
   /** 每秒发送一次超时消息，驱动指令的倒计时 */
   class MainThread extends Thread
   {
      @Override
      public void run()
      {
         super.run();
         // isRun is read on each pass, so clearing it in onDestroy ends the loop within about one
         // second.
         while (isRun)
         {
            try
            {
               Thread.sleep(1000);
               handler.sendEmptyMessage(SMS_OUTTIME);
            }
            catch (InterruptedException e)
            {
               e.printStackTrace();
            }
         }
      }
   }
   
   /**
    * 得到离线控制信息。
    */
   private void GetUserLocation()
   {
      // Rebuilds the vehicle list from every row of wise_unicom_zwc; the row order becomes the
      // spinner order.
      DBHelper dbHelper = new DBHelper(this);
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      Cursor cursor = db.query("wise_unicom_zwc", null, null, null, null, null, null);
      List<AllCars> ListCars = new ArrayList<AllCars>();
      while (cursor.moveToNext())
      {
         String obj_name = cursor.getString(cursor.getColumnIndex("obj_name"));
         String obj_id = cursor.getString(cursor.getColumnIndex("obj_id"));
         String url = cursor.getString(cursor.getColumnIndex("url"));
         String serial = cursor.getString(cursor.getColumnIndex("serial"));
         String sim = cursor.getString(cursor.getColumnIndex("sim"));
         AllCars allCars = new AllCars();
         allCars.setSerial(serial);
         allCars.setObj_name(obj_name);
         allCars.setObj_id(obj_id);
         allCars.setUrl(url);
         allCars.setSim(sim);
         ListCars.add(allCars);
         System.out.println(serial + "/" + obj_name + "/" + obj_id + "/" + url + "/" + sim);
      }
      
      // Replaces the shared list outright, so later positions always refer to this load.
      Config.carDatas = ListCars;
      cursor.close();
      db.close();
      // With two or more vehicles, the spinner handles selection; with exactly one, it is selected
      // directly and the spinner hidden; with none, nothing is selected.
      if (Config.carDatas.size() > 1)
      {
         s_car.setVisibility(View.VISIBLE);
         bindSpinner();// 注册spinner
      }
      else
      {
         s_car.setVisibility(View.INVISIBLE);
         if (Config.carDatas.size() > 0)
         {
            offLineOnSelected(0);
         }
      }
      System.out.println("Config.carDatas.size() = " + Config.carDatas.size());
      if (Config.carDatas.size() > 0)
      {
         System.out.println("初始化CarData");
         // Acts only as the non-null gate checked by the click handlers.
         carData = new CarData();
      }
   }

   
   /** 发送短信执行任务。 */
   private void SendSms(final String cmd)
   {
      // Sends only after the user confirms; cancelling leaves any earlier pending command
      // untouched.
      new AlertDialog.Builder(this).setTitle(R.string.system_note).setMessage("终端通讯异常，" + GetSystem.GetCmdName(cmd) + "指令将通过短信发送")
            .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
               @Override
               public void onClick(DialogInterface dialog, int which)
               {
                  // Overwrites any pending command, so only the latest one can be matched or time
                  // out.
                  timeData = new TimeData();
                  timeData.setSim(sim);
                  timeData.setTimes(spanTime);
                  timeData.setCmd(cmd);
                  System.out.println("sim = " + sim + " , cmd = " + cmd);
                  SmsManager sms = SmsManager.getDefault();
                  Intent sendIntent = new Intent("SENT_SMS_ACTION");
                  PendingIntent sendPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, sendIntent, 0);
                  sms.sendTextMessage(sim, null, cmd, sendPendingIntent, null);
               }
            }).show();
   }
   
   /** 判断是否为一诊设备 */
   static boolean isATerminal(String mdt_name)
   {
      boolean isaterminal;
      // True for a null name or one starting with W11. For example, "W11X" gives index 0 and true,
      // while "AW11" gives index 1 and false.
      if (mdt_name == null || mdt_name.indexOf("W11") == 0)
      {
         isaterminal = true;
      }
      else
      {
         isaterminal = false;
      }
      return isaterminal;
   }
   
   /** 短信回调，当从此设备中返回的短信包含 cmd 指令,返回 true，并删除当前指令 */
   public boolean SMSBackRemove(String sim, String cmd)
   {
      boolean b = false;
      if (timeData != null)
      {
         // 如果从网关中返回就进行删除
         if (sim.equals(Config.Gateway) && timeData.getCmd().equals(cmd))
         {
            timeData = null;
            b = true;
         }
         // 否则进行等于sim与cmd的比较，如果都满足就进行删除。
         else if (sim.equals(timeData.getSim()) && cmd.equals(timeData.getCmd()))
         {
            timeData = null;
            b = true;
         }
      }
      return b;
   }
   
   /** 短信发送结果 */
   class SendMessageBroadCastReceiver extends BroadcastReceiver
   {
      
      @Override
      public void onReceive(Context context, Intent intent)
      {
         
         // getResultCode carries the outcome that SmsManager attached to the sent broadcast;
         // anything other than RESULT_OK is shown as a failure.
         if (intent.getAction().equals("SENT_SMS_ACTION"))
         {
            switch (getResultCode())
            {
               case Activity.RESULT_OK:
                  Toast.makeText(OfflineActivity.this, R.string.send_sms, Toast.LENGTH_SHORT).show();
                  break;
               default:
                  Toast.makeText(OfflineActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                  break;
            }
         }
      }
   
   }
   
   class SmsContent extends ContentObserver
   {
      
      public SmsContent(Handler handler)
      {
         super(handler);
         
      }
      
      @Override
      public void onChange(boolean selfChange)
      {
         super.onChange(selfChange);
         // 获取短信收件箱数据库内容
         try
         {
            System.out.println("号码改变");
            // Takes unread inbox messages newest first, so the first row is the latest unread
            // reply.
            Cursor cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "body" }, "read=?", new String[] { "0" },
                  "date desc");
            if (cursor != null)
            {
               // An empty result makes getString throw; the catch absorbs it and no reply is
               // processed.
               cursor.moveToFirst();
               String phone = cursor.getString(1);
               String Message = cursor.getString(2);
               VerificationMessage(phone, Message);
            }
            
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      
      }
   
   }
   
}
