/*
 * Builds a share dialog on the Umeng social SDK for three targets: WeChat friends, WeChat Moments
 * and Sina Weibo. The constructor registers the text, link and image with the controller and sets
 * one content object per target. The dialog is built on the first share call and reused. A tapped
 * row's position indexes platformMap, so the row arrays in createDialog and that array must keep
 * the same order.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.SimpleAdapter;

import com.quanotix.yumanjinrong.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareManager {
	private Context context;
	private SHARE_MEDIA[] platformMap;
	private AlertDialog shareAlert; 
	/**
	 * Obtained per instance from the SDK factory with the "com.umeng.share" descriptor; all share
	 * content and configuration below is set on it.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	//分享的内容
	private String title,content,url;
	private UMImage uiImage;
	
	//初始化
	public ShareManager(Context context,UMImage uiImage,String title,String content,String url) {
		this.context = context;
		this.uiImage = uiImage;
		this.title = title;
		this.content = content;
		this.url = url;
		// Turns off the SDK's own toasts before any content is set.
		mController.getConfig().closeToast();
		
		//=====通用内容设置=====//
		mController.setShareContent(content);
        // 设置点击分享内容的跳转页面
        mController.setAppWebSite(url);
		//===================//
		
		/*===各平台设置====*/
		
		/**
		 * 新浪微博
		 */
		SinaShareContent sinaContent = new SinaShareContent();
		// Weibo content gets the link appended directly after the text, with no separator.
		sinaContent.setShareContent(content+url);
		mController.setShareMedia(sinaContent);
		// Installs a TencentWBSsoHandler as the controller's single sign-on handler.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		
		
		/**
		 * 微信
		 */
		//===1.设置AppId,AppSecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// Registers a WeChat handler with the SDK using the credentials above, with its
		// compression toast disabled.
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();
		//===2. 设置微信好友可分享
	    WeiXinShareContent weixinContent = new WeiXinShareContent(uiImage);
	    weixinContent.setShareContent(content);
	    weixinContent.setTargetUrl(url);;
	    weixinContent.setTitle(title);
	    mController.setShareMedia(weixinContent);
	    //===3.设置微信朋友圈分享内容
		String wxCircleAppId = appId;
		String wxCircleAppSecret = appSecret;
	    // A second handler with the same credentials, marked by setToCircle(true), covers Moments.
	    UMWXHandler wxCircleHandler = new UMWXHandler(context,wxCircleAppId,wxCircleAppSecret);
	    wxCircleHandler.setToCircle(true);
	    wxCircleHandler.addToSocialSDK();
	    
	    CircleShareContent  circleMedia = new CircleShareContent();
	    circleMedia.setShareContent(content);
	    circleMedia.setTitle(title);
	    circleMedia.setTargetUrl(url);
	    circleMedia.setShareImage(uiImage);
	    mController.setShareMedia(circleMedia);
	  
		/**
		 * 平台排序
		 * 微信 朋友圈 新浪微博
		 */
		mController.getConfig().setPlatforms(
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA);
		// Both lists use the same order as platformMap below.
		mController.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA);
		// Indexes 0, 1 and 2 here correspond to the dialog rows WeChat, Moments and Weibo.
		platformMap = new SHARE_MEDIA[]{
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA,
				};
	}
	
	/**
	 * 分享-----对话框
	 */
	public void share(Activity activity){
		// Builds the dialog on first use, then shows it only if it is not already on screen, so
		// repeated calls do not stack dialogs.
		createDialog();	
		if (!shareAlert.isShowing()){
			shareAlert.show();
		}
	    
	}
	
	/**
	 * 创建分享的对话框
	 */
	private void createDialog(){
		// Runs once per instance; later calls reuse shareAlert.
		if(shareAlert == null){
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
		    ab.setTitle("分享"); //设置标题
		    List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		    
		    int[] imageRes = new int[]{
		    		R.drawable.umeng_socialize_wechat,
		    		R.drawable.umeng_socialize_wxcircle,
		    		R.drawable.umeng_socialize_sina_on
		    };
		    String[] platform = new String[]{
		    		"微信",
		    		"朋友圈",
		    		"微博"
		    };
		    // Each row map carries an icon id under "image" and a label under "platform", which
		    // the adapter binds to R.id.image and R.id.platform in share_dialog.
		    for (int i = 0; i < platform.length; i++) {
		    	Map<String,Object> mp = new HashMap<String, Object>();
		    	mp.put("image", imageRes[i]);
		    	mp.put("platform", platform[i]);
		    	data.add(mp);
		    }
		    
		    SimpleAdapter adp = new SimpleAdapter(context, data, R.layout.share_dialog,
		    		new String[]{"image", "platform"}, new int[]{R.id.image,R.id.platform});
		    
		    ab.setAdapter(adp, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		           // which is the tapped row position; each case posts to platformMap[which], and
		           // a position beyond 2 does nothing.
		           switch (which) {
		        	case 0:
		        		//weixin click
		        		mController.postShare(context, platformMap[which], null);
		        		break;
		        	case 1:
		        		//weixin circle
		        		mController.postShare(context, platformMap[which], null);
		        		break;
		        	case 2:
		        		mController.postShare(context, platformMap[which], null);
		        		break;
					}
		        }
		    });
		    shareAlert = ab.create();
		    // Touching outside dismisses the dialog without sharing.
		    shareAlert.setCanceledOnTouchOutside(true);
			
		}
	}
	
}
