/*
 * Shows a paged list of trades loaded from an HTTP API, filtered by area (national scope,
 * province, city, county), amount band, trade type and a checkbox. On create it seeds the area
 * filters from the saved user profile and loads the amount and trade-type options. Area options
 * load as a chain: each spinner selection fetches the next level's list (province, then city, then
 * county) through the shared Volley queue. Changes to county, amount, type or the checkbox reset
 * the page to 1 and replace the list, while pulling up at the bottom fetches the next page and
 * appends it. All listeners share the filter fields, the page counter and the `first` counter,
 * which holds back county and amount queries until the trade-type spinner has fired once.
 */
package com.obvozo.anan.activity.letter.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvozo.anan.R;
import com.obvozo.anan.adapter.CommonTypeAdapter;
import com.obvozo.anan.data.CommonTypeData;
import com.obvozo.anan.data.TransactionData;
import com.obvozo.anan.utils.ListViewUtils;
import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.widget.SpringView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, but only the title's back view is registered with it.
 */
public class FilterTransactionPage extends AppCompatActivity implements View.OnClickListener {

    //顶部标题
    private TextView tvBack;
    private TextView tvTitle;

    /**
     * Sent verbatim as the IsFirst query value: "1" while the checkbox is checked, "0" otherwise.
     */
    private String isFirst = "0";
    /**
     * Starts at 1 and rises by one on each trade-type selection. County and amount selections
     * query only once it exceeds 1, which means after the type spinner has fired at least once.
     */
    private int first = 1;
    /**
     * The next PageIndex to request. It is reset to 1 before a replacing query and raised only
     * after a successful response, so a failed load-more asks for the same page again.
     */
    private int page = 1;

    /**
     * Only its bottom pull is used; it triggers the load-more request for the next page.
     */
    private SpringView springView;

    //交易数据
    private List<TransactionData> tradeData = new ArrayList<>();

    private ListView transactionList;
    /**
     * Created on the first successful result and bound to tradeData. Later results change that
     * same list in place and call notifyDataSetChanged, so tradeData must never be reassigned.
     */
    FilterAdapter filterAdapter = null;

    private Spinner spNational;
    private Spinner spProvince;
    private Spinner spCity;
    private Spinner spCounty;
    private Spinner spAmount;
    private Spinner spType;
    private CheckBox ckResource;

    private CommonTypeAdapter commonTypeAdapter;

    /**
     * Five fixed entries built in onCreate, with ids "1" to "5".
     */
    private List<CommonTypeData> nationalData = new ArrayList<>();
    /**
     * Province options for spProvince; the address loaders rebuild it and end it with the "不限"
     * entry.
     */
    private List<CommonTypeData> commonTypeData = new ArrayList<>();
    private List<CommonTypeData> cityData = new ArrayList<>();
    private List<CommonTypeData> countyData = new ArrayList<>();
    /**
     * Trade-type options, filled once by getTransactionType; nothing clears them, so a second load
     * would append duplicates.
     */
    private List<CommonTypeData> typeData = new ArrayList<>();
    /**
     * Amount options, filled once by getAmountType without clearing, in the same way as typeData.
     */
    private List<CommonTypeData> amountData = new ArrayList<>();

    //筛选条件
    private String country;
    /**
     * These start as the saved profile values and are replaced by the selected entry's name once
     * an area spinner selects something.
     */
    private String province;
    /**
     * The selected province item's string form, passed as the id parameter of the city request.
     */
    private String provinceId;
    private String city;
    private String cityId;
    private String county;
    /**
     * Holds the selected amount entry's TypeId, not its name. Unlike the other values, it goes
     * into the URL without URL-encoding.
     */
    private String amount;
    private String tradeType;

    /**
     * One-shot preselection targets. Each address loader selects the entry matching its name once
     * and then blanks the field, so later reloads of that level leave the spinner at its default
     * selection.
     */
    private String mProvince;
    private String mCity;
    private String mCounty;

    /**
     * One Volley queue for every request of this screen; it is created in onCreate and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_filter_transaction);

        // Missing keys yield "", which the address loaders treat as "no saved value".
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        mProvince = sp.getString("province", "");
        mCity = sp.getString("city", "");
        mCounty = sp.getString("area", "");

        // Seeds the query's area values from the profile, so a query sent before the area spinners
        // respond still carries the saved area.
        province = mProvince;
        city = mCity;
        county = mCounty;

        String[] nationalArray = getResources().getStringArray(R.array.large_transaction_area);

        // Only the first five array entries are used; an array shorter than five throws
        // ArrayIndexOutOfBoundsException here.
        nationalData.add(new CommonTypeData("1", nationalArray[0]));
        nationalData.add(new CommonTypeData("2", nationalArray[1]));
        nationalData.add(new CommonTypeData("3", nationalArray[2]));
        nationalData.add(new CommonTypeData("4", nationalArray[3]));
        nationalData.add(new CommonTypeData("5", nationalArray[4]));

        // Must exist before initWidget and the loaders, because each of them adds requests to it.
        requestQueue = Volley.newRequestQueue(this);

        initWidget();

        // Both option lists load asynchronously. The trade-type response sets spType's adapter,
        // and that spinner's selection starts the first transaction query.
        getAmountType();
        getTransactionType();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers before the activity is torn down, so pending requests are
        // not dispatched afterwards.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Binds the views and wires every listener. Nothing is queried here directly; queries start
     * from spinner selections and the checkbox.
     */
    private void initWidget() {

        tvBack = (TextView) findViewById(R.id.modify_title_back);
        tvTitle = (TextView) findViewById(R.id.modify_title_name);
        spAmount = (Spinner) findViewById(R.id.filter_transaction_amount);
        spType = (Spinner) findViewById(R.id.filter_transaction_type);
        spNational = (Spinner) findViewById(R.id.filter_transaction_national);
        spProvince = (Spinner) findViewById(R.id.filter_transaction_province);
        spCity = (Spinner) findViewById(R.id.filter_transaction_city);
        spCounty = (Spinner) findViewById(R.id.filter_transaction_county);
        ckResource = (CheckBox) findViewById(R.id.filter_transaction_resource);
        springView = (SpringView) findViewById(R.id.filter_transaction_spring);

        transactionList = (ListView) findViewById(R.id.filter_transaction_list);

        tvTitle.setText("律师周边");

        tvBack.setOnClickListener(this);

        ckResource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isFirst = "1";
                } else {
                    isFirst = "0";
                }

                // A checkbox change starts a fresh result set, so the next query asks for the
                // first page.
                page = 1;

                // The query needs a trade type, which is set once the trade-type list has loaded.
                if (tradeType == null) {
                    return;
                }

                try {
                    getTransaction("http://api.service.example:88/api/Trading?Country=" + URLEncoder.encode(country, "utf-8")
                            + "&Province=" + URLEncoder.encode(province, "utf-8") + "&City="
                            + URLEncoder.encode(city, "utf-8") + "&Area=" + URLEncoder.encode(county, "utf-8") + "&Amount="
                            + amount + "&TradingType=" + URLEncoder.encode(tradeType, "utf-8") + "&IsFirst=" + isFirst + "&PageSize=10" + "&PageIndex=" + page, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        // Only the bottom edge can be pulled, and onRefresh is left empty, so a pull can only load
        // more.
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTTOM);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadmore() {
                // Requests the current page without clearing, so results are appended. Because
                // page already points one past the last loaded page, after a first query with
                // PageIndex=1 succeeds, this asks for PageIndex=2.
                try {
                    getTransaction("http://api.service.example:88/api/Trading?Country=" + URLEncoder.encode(country, "utf-8")
                            + "&Province=" + URLEncoder.encode(province, "utf-8") + "&City="
                            + URLEncoder.encode(city, "utf-8") + "&Area=" + URLEncoder.encode(county, "utf-8") + "&Amount="
                            + amount + "&TradingType=" + URLEncoder.encode(tradeType, "utf-8") + "&IsFirst=" + isFirst + "&PageSize=10" + "&PageIndex=" + page, false);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        springView.setFooter(new DefaultFooter(this));

        // A spinner reports the selection made when its adapter is set, so this starts the
        // province load without any user action.
        spNational.setAdapter(new CommonTypeAdapter(this, nationalData));
        spNational.setVisibility(View.VISIBLE);
        spNational.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // country holds the entry's name, which is URL-encoded into every query.
                country = nationalData.get(position).getTypeName();

                // At position 0 the province list is emptied first, and getProvince(false) fills
                // it with the server entries plus "不限". Any other position calls
                // getProvince(true), whose response discards the server entries, leaving "不限" as
                // the only option.
                if (position == 0) {
                    commonTypeData.clear();
                    getProvince(false);
                } else {
                    getProvince(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the province name for the query, then loads that province's cities.
                province = commonTypeData.get(position).getTypeName();
                // Uses the selected item's toString result as the id for the city request, not the
                // TypeId field directly.
                provinceId = spProvince.getSelectedItem().toString();
                getCity(provinceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the city name, then loads that city's counties with the item's string
                // form as the id.
                city = cityData.get(position).getTypeName();
                cityId = spCity.getSelectedItem().toString();
                getCounty(cityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // County selections come both from the user and from getCounty's automatic
                // preselection.
                county = countyData.get(position).getTypeName();

                // Skipped until the type spinner has fired, because `first` starts at 1. This
                // keeps the county selection during the initial loading chain from querying before
                // tradeType is set.
                if (first > 1) {
                    page = 1;

                    try {
                        getTransaction("http://api.service.example:88/api/Trading?Country=" + URLEncoder.encode(country, "utf-8")
                                + "&Province=" + URLEncoder.encode(province, "utf-8") + "&City="
                                + URLEncoder.encode(city, "utf-8") + "&Area=" + URLEncoder.encode(county, "utf-8") + "&Amount="
                                + amount + "&TradingType=" + URLEncoder.encode(tradeType, "utf-8") + "&IsFirst=" + isFirst + "&PageSize=10" + "&PageIndex=" + page, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The amount filter sends the entry's id rather than its name.
                amount = amountData.get(position).getTypeId();

                // Uses the same guard as the county listener, so the amount spinner's initial
                // selection does not query.
                if (first > 1) {
                    page = 1;

                    try {
                        getTransaction("http://api.service.example:88/api/Trading?Country=" + URLEncoder.encode(country, "utf-8")
                                + "&Province=" + URLEncoder.encode(province, "utf-8") + "&City="
                                + URLEncoder.encode(city, "utf-8") + "&Area=" + URLEncoder.encode(county, "utf-8") + "&Amount="
                                + amount + "&TradingType=" + URLEncoder.encode(tradeType, "utf-8") + "&IsFirst=" + isFirst + "&PageSize=10" + "&PageIndex=" + page, true);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The trade type is sent by name.
                tradeType = typeData.get(position).getTypeName();

                // Reaching 2 or more lets later county and amount changes query.
                first++;

                // This branch has no guard, so even the type spinner's initial selection issues a
                // replacing query for page 1.
                page = 1;
                try {
                    getTransaction("http://api.service.example:88/api/Trading?Country=" + URLEncoder.encode(country, "utf-8")
                            + "&Province=" + URLEncoder.encode(province, "utf-8") + "&City="
                            + URLEncoder.encode(city, "utf-8") + "&Area=" + URLEncoder.encode(county, "utf-8") + "&Amount="
                            + amount + "&TradingType=" + URLEncoder.encode(tradeType, "utf-8") + "&IsFirst=" + isFirst + "&PageSize=10" + "&PageIndex=" + page, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back view is registered, and it closes the screen.
        switch (view.getId()) {
            case R.id.modify_title_back:
                finish();
                break;
        }
    }



    /**
     * Loads the province list. Each entry after the first in the result is appended to
     * commonTypeData, and "不限" is appended last. With isClear true, the entries are dropped before
     * "不限" is added. The first response also preselects the saved province.
     */
    public void getProvince(final boolean isClear) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject json_20 = null;
                try {
                    json_20 = new JSONObject(s);
                    String errorCode20 = json_20.getString("error_code"); //返回信息码

                    if (errorCode20.equals("200")) {
                        JSONArray result = (new JSONObject(s)).getJSONArray("result");

                        // Starts at 1, so the first element of the result array is never shown.
                        for (int i = 1; i < result.length(); i++) {
                            JSONObject value = (JSONObject) result.get(i);

                            CommonTypeData typeData = new CommonTypeData();
                            typeData.setTypeId(value.getString("TypeId"));
                            typeData.setTypeName(value.getString("TypeName"));

                            commonTypeData.add(typeData);
                        }

                        // Clearing after the loop means isClear=true always leaves just one
                        // option: for three server entries, commonTypeData goes from 3 items to 0,
                        // then to 1 once "不限" is added.
                        if (isClear) {
                            commonTypeData.clear();
                        }

                        // The "不限" entry always sits last with id "-1". When no name matches,
                        // findPosition returns 0, not this entry.
                        commonTypeData.add(new CommonTypeData("-1", "不限"));
                        // Every loader overwrites the shared commonTypeAdapter field, so it only
                        // ever refers to the most recently built adapter.
                        commonTypeAdapter = new CommonTypeAdapter(
                                FilterTransactionPage.this, commonTypeData);
                        spProvince.setAdapter(commonTypeAdapter);

                        // Both an empty value and the literal text "null" count as no saved
                        // province.
                        if (!TextUtils.isEmpty(mProvince) && !mProvince.equals("null")) {
                            int pos = findPosition(commonTypeData, mProvince);
                            // Selecting an entry fires spProvince's listener, which continues the
                            // chain to the city load.
                            spProvince.setSelection(pos);
                            // Blanked so that only the first province load applies the saved
                            // value.
                            mProvince = "";
                        } else {
                            spProvince.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the cities under the given id. Unlike getProvince, it clears cityData before
     * refilling, so the list always becomes the result entries after the first, plus "不限".
     */
    public void getCity(String provinceCode) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address?id=" + provinceCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject json_21 = null;
                        try {
                            json_21 = new JSONObject(s);
                            String errorCode21 = json_21.getString("error_code"); //返回信息码

                            if (errorCode21.equals("200")) {

                                cityData.clear();

                                JSONArray result = (new JSONObject(s)).getJSONArray("result");

                                // Skips the first result element, as the province load does.
                                for (int i = 1; i < result.length(); i++) {
                                    JSONObject value = (JSONObject) result.get(i);

                                    CommonTypeData typeData = new CommonTypeData();
                                    typeData.setTypeId(value.getString("TypeId"));
                                    typeData.setTypeName(value.getString("TypeName"));

                                    cityData.add(typeData);
                                }


                                cityData.add(new CommonTypeData("-1", "不限"));
                                commonTypeAdapter = new CommonTypeAdapter(
                                        FilterTransactionPage.this, cityData);
                                spCity.setAdapter(commonTypeAdapter);

                                if (!TextUtils.isEmpty(mCity) && !mCity.equals("null")) {
                                    int pos = findPosition(cityData, mCity);
                                    // Fires spCity's listener, which goes on to load the counties.
                                    spCity.setSelection(pos);
                                    mCity = "";
                                } else {
                                    spCity.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // The failure is only printed, and the city spinner keeps its previous
                        // list.
                        System.out.println(volleyError.toString());
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the counties under the given id in the same way as getCity. Its selection is the last
     * link of the area chain and may trigger a transaction query.
     */
    public void getCounty(String cityCode) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Address?id=" + cityCode,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject json_22 = null;
                        try {
                            json_22 = new JSONObject(s);
                            String errorCode22 = json_22.getString("error_code"); //返回信息码

                            if (errorCode22.equals("200")) {

                                countyData.clear();

                                JSONArray result = (new JSONObject(s)).getJSONArray("result");

                                for (int i = 1; i < result.length(); i++) {
                                    JSONObject value = (JSONObject) result.get(i);

                                    CommonTypeData typeData = new CommonTypeData();
                                    typeData.setTypeId(value.getString("TypeId"));
                                    typeData.setTypeName(value.getString("TypeName"));
                                    countyData.add(typeData);

                                }

                                // As at the other levels, "不限" is appended last with id "-1".
                                countyData.add(new CommonTypeData("-1", "不限"));
                                commonTypeAdapter = new CommonTypeAdapter(
                                        FilterTransactionPage.this, countyData);
                                spCounty.setAdapter(commonTypeAdapter);

                                if (!TextUtils.isEmpty(mCounty) && !mCounty.equals("null")) {
                                    int pos = findPosition(countyData, mCounty);
                                    // Fires the county listener, which queries only if the type
                                    // spinner has already fired.
                                    spCounty.setSelection(pos);
                                    mCounty = "";
                                } else {
                                    spCounty.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        System.out.println(volleyError.toString());
                    }
                }
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the amount bands once. Every result entry is used, starting at index 0, and no "不限"
     * entry is added.
     */
    public void getAmountType() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Custom/Common/GetAmountSides", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject json_20 = null;
                try {
                    json_20 = new JSONObject(s);
                    String errorCode20 = json_20.getString("error_code"); //返回信息码

                    if (errorCode20.equals("200")) {
                        JSONArray result = (new JSONObject(s)).getJSONArray("result");

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject value = (JSONObject) result.get(i);

                            CommonTypeData typeData = new CommonTypeData();
                            typeData.setTypeId(value.getString("TypeId"));
                            typeData.setTypeName(value.getString("TypeName"));
                            amountData.add(typeData);
                        }

                        commonTypeAdapter = new CommonTypeAdapter(
                                FilterTransactionPage.this, amountData);
                        spAmount.setAdapter(commonTypeAdapter);
                        // Shown only after a 200 response, so the amount spinner stays in its
                        // layout visibility when the load fails.
                        spAmount.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored; amount then stays null and is sent as the text "null" in
            // queries.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the trade types once, in the same way as getAmountType, keeping every entry from index
     * 0.
     */
    public void getTransactionType() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://api.service.example:88/api/Custom/Common/GetTradingTypes", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                JSONObject json_20 = null;
                try {
                    json_20 = new JSONObject(s);
                    String errorCode20 = json_20.getString("error_code"); //返回信息码

                    if (errorCode20.equals("200")) {
                        JSONArray result = (new JSONObject(s)).getJSONArray("result");

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject value = (JSONObject) result.get(i);

                            CommonTypeData data = new CommonTypeData();
                            data.setTypeId(value.getString("TypeId"));
                            data.setTypeName(value.getString("TypeName"));
                            typeData.add(data);
                        }

                        commonTypeAdapter = new CommonTypeAdapter(
                                FilterTransactionPage.this, typeData);
                        // Setting the adapter makes spType report its initial selection, which
                        // issues the first transaction query.
                        spType.setAdapter(commonTypeAdapter);
                        spType.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Runs one transaction query. On a 200 response it advances page, either replaces or extends
     * tradeData depending on isClear, and refreshes the list. On failure it only ends the loading
     * animation.
     */
    private void getTransaction(String url, final boolean isClear) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Ends the pull animation before parsing, so it stops even when the status is not
                // 200 or the JSON is malformed.
                springView.onFinishFreshAndLoad();
                JSONObject json_9 = null;
                try {
                    json_9 = new JSONObject(s);
                    String errorCode9 = json_9.getString("error_code"); //返回信息码

                    if (errorCode9.equals("200")) {
                        // Incremented as soon as the status is 200, before the items are parsed,
                        // so page always tracks the next page to ask for.
                        page++;
                        // Replacing queries (filter changes) empty the list first; load-more
                        // passes false and appends.
                        if (isClear) {
                            tradeData.clear();
                        }

                        JSONArray result = (new JSONObject(s)).getJSONArray("result");


                        for (int i = 0; i < result.length(); i++) {
                            JSONObject value = (JSONObject) result.get(i);

                            TransactionData typeData = new TransactionData();
                            typeData.setTradingID(value.getString("TradingID"));
                            typeData.setTradName(value.getString("TradName"));
                            tradeData.add(typeData);
                        }


                        // Builds the adapter once. Later responses only notify it, because it
                        // holds the same tradeData list.
                        if (filterAdapter == null) {
                            filterAdapter = new FilterAdapter(FilterTransactionPage.this, tradeData);
                            transactionList.setAdapter(filterAdapter);
                        } else {
                            filterAdapter.notifyDataSetChanged();
                        }

                        // Runs after every successful load, once the adapter holds the new rows.
                        ListViewUtils listViewUtils = new ListViewUtils();
                        listViewUtils.setListViewHeightBasedOnChildren(transactionList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure, page and tradeData stay as they were, so another pull requests the
                // same page.
                springView.onFinishFreshAndLoad();
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the index of the first entry whose name equals the given name, or 0 when none
     * matches. For example, with entries [A, B, 不限], "B" gives 1 and an unknown name gives 0.
     */
    private int findPosition(List<CommonTypeData> mData, String mProvince) {

        int length = mData.size();
        for (int i = 0; i < length; i++) {
            CommonTypeData mTypeData = mData.get(i);
            if (mTypeData.getTypeName().equals(mProvince)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Adapts tradeData to numbered text rows. It keeps a reference to the list it receives, so
     * changes made to the activity's list show after notifyDataSetChanged.
     */
    class FilterAdapter extends BaseAdapter {

        List<TransactionData> data;
        Context context;

        public FilterAdapter(Context context, List<TransactionData> tradeData) {
            this.context = context;
            this.data = tradeData;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Inflates and sets up a holder only when there is no view to reuse; reused views
            // already carry their holder as the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_general, null);

                TextView tv = (TextView) view.findViewById(R.id.general_content);

                TextView tvRedPoint = (TextView) view.findViewById(R.id.note_red_point);

                // The red point view in the shared row layout is always hidden in this list.
                tvRedPoint.setVisibility(View.INVISIBLE);

                ViewHolder holder = new ViewHolder(tv);
                view.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();

            // Rows are numbered from 1: position 0 shows "1、" followed by the trade name.
            holder.tv.setText((i + 1) + "、" + data.get(i).getTradName());
            return view;
        }

        /**
         * Caches the row's text view so reused rows skip findViewById.
         */
        class ViewHolder {

            TextView tv;

            public ViewHolder(TextView tv) {

                this.tv = tv;
            }
        }
    }
}
