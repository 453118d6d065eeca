package com.quavanor.hcb.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushManager;
import com.quavanor.hcb.App;
import com.quavanor.hcb.MainActivity;
import com.quavanor.hcb.R;
import com.quavanor.hcb.bean.PushBean;
import com.quavanor.hcb.http.HttpManager;
import com.quavanor.hcb.http.SimpleRequestCallback;
import com.quavanor.hcb.utils.Logout;
import com.quavanor.hcb.utils.UtilsJson;
import com.quavanor.hcb.utils.UtilsUrl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

public class PushReceiver  extends BroadcastReceiver {
 
 
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        //bundle里面装"action"的值为下面switch中的动作
        switch (bundle.getInt("action")) {
        
        case 10001://接收到透传数据
             byte[] payload = bundle.getByteArray("payload");
              
             String taskid = bundle.getString("taskid");
             String messageid = bundle.getString("messageid");
 
             //第三方回执调用接口
             boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
             System.out.println("\u7b2c\u4e09\u65b9\u56de\u6267\u63a5\u53e3\u8c03\u7528" + (result ? "\u6210\u529f" : "\u5931\u8d25")); 
             
            if (payload != null) {
                String data = new String(payload);
                PushBean pushBean=UtilsJson.getObject(data,PushBean.class);
                if(pushBean!=null){
                	Logout.log("data2:" + data);
                	send(context,pushBean);
                }
                
            }
            break;
        case 10002://获取ClientID
            //需要把ClientID传回服务器，服务器根据ClientID发消息!
            String cid = bundle.getString("clientid");
            Logout.log("GET_CLIENTID:"+ cid);
            if (cid != null && !"".equals(cid)) { 
            	if(App.isSign(null, false)){
	                Map<String, RequestParams> map=UtilsUrl.postClient_alias_bind(cid);
	                for(String key:map.keySet()){
	                	HttpManager.post(map.get(key), key, new SimpleRequestCallback<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								super.onSuccess(responseInfo);
								Logout.log("postClient_alias_bind:"+ responseInfo.result);
							}
						});
	                
	                }
            	}
            }
            break;
        		
        case 10006://第三方回执
        	Logout.log("THIRDPART_FEEDBACK:"+bundle.getInt("action"));
            break;
        		
        default:
            break;
        }
    }
    public void send(Context context,PushBean item){
		if(item.getTitle()==null||"".equals(item.getTitle())){
			item.setTitle(context.getResources().getString(R.string.app_name));
		}
		if(item.getMessage()==null||"".equals(item.getMessage())){
			item.setMessage("\u70b9\u51fb\u67e5\u770b");
		}
		 NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(item.getTitle())
		        .setContentText(item.getMessage());
		 mBuilder.setTicker("\u6536\u5230\u65b0\u6d88\u606f");
		 mBuilder.setAutoCancel(true);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		
		Intent intent= new Intent(context, MainActivity.class);
		Bundle b=new Bundle();
		b.putString("type", item.getPage());
        b.putString("data", item.getData());
        intent.putExtras(b);
		PendingIntent pi =PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		mBuilder.setContentIntent(pi);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		 int mNotificationId = 1;
		 nm.notify(mNotificationId, mBuilder.build());
    }
}
