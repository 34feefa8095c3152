/*
 * Chat screen built on the EaseUI chat fragment that also fetches display names from a REST API
 * over Volley. onCreateView reads the chat target and type from the arguments and the signed-in
 * user from the userInfo preferences, then queues two GET requests. One stores the signed-in
 * user's name in name; the other fetches the peer user or the group, whose name becomes the title.
 * The responses arrive asynchronously and write into fields that onSetMessageAttributes reads to
 * stamp each outgoing message, and onDestroyView stops the queue.
 */
package com.obvozo.anan.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.activity.letter.FriendsListPage;
import com.obvozo.anan.activity.letter.LawFirmPage;
import com.obvozo.anan.activity.letter.LawyerIntroductionPage;
import com.obvozo.anan.utils.CheckUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * id is the other party: a user name for single chats and a group id otherwise.
     */
    private String id;
    private String name;
    RequestQueue requestQueue;
    private String title;
    /**
     * chatType 1 is a one-to-one chat; every other value takes the group branches.
     */
    private int chatType;
    private int userId;
    private String username;
    private String headImg;
    private static final int REQUEST_CAMERA_CODE = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //传入的参数
        Bundle extras = getArguments();
        // getArguments() must not be null here; the "userId" argument holds the peer's user name
        // or the group id, and chatType defaults to 1 when it is absent.
        id = extras.getString("userId");
        chatType = extras.getInt("chatType",1);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("userInfo",
                getActivity().MODE_PRIVATE);
        // Defaults apply when nothing is stored: userId 0, so the first request asks for
        // /api/User/0, and empty strings for username and headImg.
        userId = sharedPreferences.getInt("userId",0);
        username = sharedPreferences.getString("username","");
        headImg = sharedPreferences.getString("headImg","");
        requestQueue = Volley.newRequestQueue(getActivity());
        // The requests run asynchronously with no guaranteed order; until this one succeeds, name
        // stays null and messages sent in the meantime carry that null.
        getData2("http://api.lawchat.example:88/api/User/"+userId);//获取用户信息
        if (chatType==1){
            getData("http://api.lawchat.example:88/api/User/?username="+id);//获取用户信息
        }else {
            getData1("http://api.lawchat.example:88/api/Groups?id="+id+"&userId="+userId);//获取群组信息
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue keeps waiting requests from being dispatched after the view is gone,
        // since their callbacks write to the title bar.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    @Override
    protected void setUpView() {
        super.setUpView();
        // Registers this fragment as the helper so the callback overrides below receive avatar,
        // bubble and message-attribute events.
        setChatFragmentListener(this);
          titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a single chat the right button opens FriendsListPage with the peer in
                // "other" and an empty "groupid"; for a group it opens LawFirmPage with the group
                // id and type 1.
                if (chatType==1){
                    //用户
                    Intent intent = new Intent(getActivity(),FriendsListPage.class);
                    intent.putExtra("other",id);
                    intent.putExtra("groupid","");
                    startActivity(intent);
                }else {
                    //群组
                    Intent intent = new Intent(getActivity(), LawFirmPage.class);
                    intent.putExtra("groupId", id);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }

            }
        });
        // Asks only when audio recording is not yet granted; the activity, not this fragment,
        // receives the result with request code 11, and a refusal is not handled here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED) {//未授予权限
            //进行权限请求
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_CAMERA_CODE);
        }
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {
        //头像点击事件
        Intent intent = new Intent(getActivity(), LawyerIntroductionPage.class);
        // The clicked avatar's user name is passed on as "friendId".
        intent.putExtra("friendId",username);
        startActivity(intent);
    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Every outgoing message carries the stored avatar and the display name from getData2;
        // either may be empty or null if the preferences lacked it or the request has not yet
        // succeeded.
        message.setAttribute("userAvatar", headImg);
        message.setAttribute("userNick", name);
    }

    public void getData(String url) {// 获取对方用户信息
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The body is parsed three times. getString throws when a key is
                            // missing, so the reason read makes that key required even though its
                            // value is dropped; if it is missing, control jumps to the catch and
                            // the title stays unchanged.
                            String error_code = new JSONObject(response).getString("error_code");
                            new JSONObject(response).getString("reason");
                            // error_code is compared as text; a numeric 200 in the JSON also
                            // matches, because getString returns the number as a string.
                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(response).getJSONObject("result");
                                String realname = CheckUtils.changeStr(result.getString("RealName"));
                                title = realname;
                                titleBar.setTitle(title);
                            } else {
                                // A non-200 answer changes nothing except for the peer "admin",
                                // which gets a fixed title and a hidden right button so no profile
                                // page can be opened.
                                if (id.equals("admin")){
                                    titleBar.setTitle("案案律师助手");
                                    titleBar.setRightLayoutVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged, and the title is left as it was.
                error.printStackTrace();
            }
        })

        {
            // Decodes the body as UTF-8 whatever charset the response headers declare, instead of
            // StringRequest's header-based default; any failure becomes a ParseError sent to the
            // error listener, and the cache headers are kept for Volley's cache.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        requestQueue.add(stringRequest);
    }

    public void getData1(String url) {// 获取群组信息
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            String error_code = new JSONObject(response).getString("error_code");
                            new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(response).getJSONObject("result");
                                // Group names are shown as received, without the
                                // CheckUtils.changeStr call applied to user names.
                                String realname = result.getString("name");
                                title = realname;
                                titleBar.setTitle(title);
                            }
                            // Sent after a parsed response whether or not error_code is 200, and
                            // also from the error listener below, but skipped when a JSON key is
                            // missing and the catch runs.
                            handler.sendEmptyMessage(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                handler.sendEmptyMessage(0);

            }
        })

        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        requestQueue.add(stringRequest);
    }

    public void getData2(String url) {// 获取当前用户的显示名称

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            String error_code = new JSONObject(response).getString("error_code");
                            new JSONObject(response).getString("reason");
                            if (error_code.equals("200")) {
                                JSONObject result = new JSONObject(response).getJSONObject("result");
                                // Display name rule: RealName when it is non-empty, otherwise
                                // UserName; for example, RealName "" with UserName "lee" sets name
                                // to "lee".
                                String realname = CheckUtils.changeStr(result.getString("RealName"));
                                String nickname = result.getString("UserName");
                                // This local shadows the username field, so the value read from
                                // preferences is left untouched and only name changes.
                                String username;
                                if (!TextUtils.isEmpty(realname)) {
                                    username = realname;
                                } else {
                                    username = nickname;
                                }
                                name = username;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure name keeps its previous value, which is null on a fresh fragment.
                error.printStackTrace();
            }
        })

        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String parsed;
                try {
                    parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        requestQueue.add(stringRequest);
    }


}
