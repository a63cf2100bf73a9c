/*
 * Shows a project's details: it sends one request whose code depends on the launching intent's
 * "type" extra, then renders the response's content entries as HTML in a WebView and builds two
 * rows of square thumbnails from the response's two image lists. getContentView inflates the
 * layout and prepares the WebView and both URL lists, and processData later writes into all three,
 * so it relies on that setup having run. onNetSuccess routes by the response's error code: success
 * goes to processData, -2 opens the login screen, and any other code shows the server's message.
 * Tapping a thumbnail opens ImagePagerActivity on that row's list at the tapped index.
 */
package com.quanotix.fragment.mhjr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.quanotix.BaseApplication;
import com.quanotix.TouchView.DensityUtil;
import com.quanotix.activity.LoginActivity;
import com.quanotix.activity.mhjr.ImagePagerActivity;
import com.quanotix.base.MH_Fragment;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.ImageUrl;
import com.quanotix.entity.ProjectDetails;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.T;
import com.quanotix.yumanjinrong.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PeojectDetailsFragment extends MH_Fragment{
    
   
    private WebView mWebview;
    private RequestQueue requen;
    private Map<String,String> paraMap;
    private String CompanyAbout;
    List<ProjectDetails> list;
    /**
     * Root view inflated in getContentView; processData looks up both thumbnail rows in it.
     */
    View view;
    private WebSettings settings;
    private DensityUtil densityUtil;
    /**
     * Image URLs from the response's shotOnLocationList (list_img) and accessoriesList
     * (list_img2). Both are created empty in initImgList, then cleared and refilled on each
     * successful response.
     */
    private List<String>  list_img;
    private List<String>  list_img2;
    /**
     * Launch type read from the intent, -1 when the extra is absent; it chooses the request code.
     */
    int type;
    public PeojectDetailsFragment(){
        setArguments(configNoTitle());
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        request(getRequestParams());
        // Starts empty, so if the response has no content array the loop in processData writes no
        // entries.
        list = new ArrayList<ProjectDetails>();
    }
    @Override
    public Map<String, String> getRequestParams() {
        type = getActivity().getIntent().getIntExtra("type",-1);
        // Type 3 uses request code 205. Type 2 uses 206, plus the borrowId extra when it is not
        // blank. Any other value, including a missing extra, uses 207.
        if(type==3){
            paraMap = DataHandler.getNewParameters(205);
        }else if(type==2){
            paraMap = DataHandler.getNewParameters(206);
            String borrowId = getActivity().getIntent().getStringExtra("borrowId");
            if(StringUtils.isNotBlank(borrowId)){
                paraMap.put("borrowId", borrowId);
            }
        }else{
            paraMap = DataHandler.getNewParameters(207);
        }
        // Every request type also carries the current user's id under userId.
        paraMap.put("userId",BaseApplication.getInstance().getCurrentUser().getId().isEmpty()?"":BaseApplication.getInstance().getCurrentUser().getId()+"");
        return paraMap;
    }
    @Override
    public void onNetSuccess(Request request, JSONObject response) {
        super.onNetSuccess(request, response);
        L.v("项目详情---"+response.toString());
        // Error code -1 means success and -2 sends the user to the login screen. Any other code
        // shows the response's msg as a toast; a response without msg only prints the stack trace.
        if (JSONManager.getError(response) == -1) {
            processData(response);
        } else if (JSONManager.getError(response) == -2) {
            UIManager.switcher(getActivity(), LoginActivity.class);
        } else {
                try {
                    Toast.makeText(getActivity(), response.getString("msg"), Toast.LENGTH_SHORT)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    
    }

    
    private void processData(JSONObject response) {

        try {
            // If content is missing, the exception is caught and list keeps its previous value.
            list = JSON.parseArray(response.getJSONArray("content").toString(),ProjectDetails.class);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder fitContent = new StringBuilder();
        // Each entry adds its title, two line breaks, a viewport meta tag and then its content,
        // all joined into one HTML string. From KitKat on, the tag also sets initial-scale=1, and
        // a style caps images at the page width; older versions get only the device-width
        // viewport.
        for (int j = 0; j < list.size(); j++) {
            fitContent.append(list.get(j).getTitle()).append("<br><br>");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                fitContent.append("<meta name='viewport' content = 'user-scalable=no,\u00a0width=device-width' />");
            } else {
                fitContent.append("<meta name='viewport' content = 'user-scalable=no,\u00a0width=device-width,initial-scale=1'/>"
                        + "<style type=text/css>img{max-width: 100%;}</style>");
            }
            fitContent.append(list.get(j).getContent());
        }
        // DOMAIN is the base URL, so relative links in the HTML resolve against it; the markup
        // first passes through T.replaceImgSrc with the same domain.
        mWebview.loadDataWithBaseURL(DataHandler.DOMAIN, T.replaceImgSrc(fitContent.toString(), DataHandler.DOMAIN), "text/html", "utf-8", null);
        // Created before the thumbnail rows are built, because addImageView sizes every image with
        // it.
        densityUtil = new DensityUtil(BaseApplication.getInstance().getApplicationContext());
         try {
             // Clearing first keeps a repeated response from doubling the URL lists. If
             // shotOnLocationList is missing, both lists stay empty; if only accessoriesList is
             // missing, list_img is filled and list_img2 stays empty.
             list_img.clear();
             list_img2.clear();
             List<ImageUrl> tempImgList = JSON.parseArray(response.getJSONArray("shotOnLocationList").toString(),ImageUrl.class);
                for(int i = 0;i<tempImgList.size();i++){
                    list_img.add(tempImgList.get(i).getImgUrl());
                }
                tempImgList = JSON.parseArray(response.getJSONArray("accessoriesList").toString(),ImageUrl.class);
                    for(int i = 0;i<tempImgList.size();i++){
                        list_img2.add(tempImgList.get(i).getImgUrl());
                    }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
         LinearLayout linear_img = (LinearLayout) view.findViewById(R.id.linearlayout_game_screenshots);
         LinearLayout linear_img2 = (LinearLayout) view.findViewById(R.id.linearlayout_game_screenshots2);
         addImageView(linear_img,list_img);
         addImageView(linear_img2,list_img2);
    }
    /**
     * Adds one square ImageView per URL to the given row. The side is the screen width minus three
     * gaps, two arrow widths and two paddings, divided by three. If the conversions give 30, 60
     * and 30 pixels on a 1080-pixel screen, the side is (1080 - 90 - 120 - 60) / 3 = 270. The
     * first image gets half a gap on its left and the last half a gap on its right; a single image
     * gets both.
     */
    private void addImageView(LinearLayout linear_img,final List<String> list_img) {
        for(int i = 0;i<list_img.size();i++){
            ImageView imageview = new ImageView(getActivity());
            int space = densityUtil.convertDipsToPixels(10f);
            int arrowWidth = densityUtil.convertDipsToPixels(20f);
            int padding = densityUtil.convertDipsToPixels(10f);
            int width = (densityUtil.getDisplayMetrics().widthPixels - (space * 3)
                    - arrowWidth * 2 - padding * 2) / 3;
            int height = width ;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = space;
            if(i == 0){
                layoutParams.leftMargin = space/2;
            }
            if(i == list_img.size()-1){
                layoutParams.rightMargin = space/2;
            }
            ImageManager.getInstance().displayImage(PersonUtils.getImgPath(list_img.get(i)),
                    imageview, ImageManager.getViewsHeadOptions());
            linear_img.addView(imageview,layoutParams);
            // The index stored as the tag is read back in onClick as the pager's starting
            // position.
            imageview.setTag(i);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            imageview.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),ImagePagerActivity.class);
                    intent.putExtra("tag",Integer.parseInt(arg0.getTag().toString()));
                    Bundle b = new Bundle();
                    // The cast holds because both lists passed here are the ArrayLists made in
                    // initImgList.
                    b.putSerializable("list_img", (Serializable) list_img);
                    intent.putExtras(b);
                    startActivity(intent);
                    // Passing 0 for both animations shows the pager with no transition.
                    getActivity().overridePendingTransition(0, 0);
                }
            });
        }
    }
    @Override
    protected View getContentView() {
        // Inflates the layout and sets up the WebView and the empty URL lists before returning the
        // root, giving processData the views and lists it fills.
        view = View.inflate(getActivity(), R.layout.fragment_project_details, null);
        initWebView();
        initImgList();
        return view;
    }
    private void initImgList() {
        list_img = new ArrayList<String>();
        list_img2 = new ArrayList<String>();
        
    }
    private void initWebView() {
        mWebview = (WebView) view.findViewById(R.id.news_content);
        settings = mWebview.getSettings();
        // Wide viewport, overview mode and single-column layout fit the page to the screen width.
        // JavaScript and automatic window opening are enabled. LOAD_CACHE_ELSE_NETWORK serves a
        // cached copy whenever one exists, even an expired one, before going to the network.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
