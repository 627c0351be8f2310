/*
 * Lets the user pick or create a tag and returns the chosen tag's id and name to the caller
 * through setResult before finishing. On start it fills the list from the local bookmark table,
 * newest first and at most 20. Typing valid text replaces the list with server search results and
 * shows the create row unless a result matches exactly. The create row or button posts the text,
 * and httpResponse handles the reply. Every chosen or created tag is written back to the local
 * table through uploadDateBase, so it shows up in the next local listing.
 */
package com.ixvovex.android.pcam;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;
import com.ixvovex.android.pcam.adapter.MarkBookAdapter;
import com.ixvovex.android.pcam.database.BookmarkDataBase;
import com.ixvovex.android.pcam.infomation.SeacherMarkBookInfo;
import com.ixvovex.android.pcam.tool.CloseActivityClass;
import com.ixvovex.android.pcam.tool.HttpPostAndGet;
import com.ixvovex.android.pcam.tool.HttpResponseListener;
import com.ixvovex.android.pcam.tool.HttpResultExceptionCatch;
import com.ixvovex.android.pcam.tool.TokenTimeoutFix;
import com.ixvovex.android.pcam.tool.WebAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class TitleMarkBookActivity extends BaseActivity implements
		View.OnClickListener, HttpResponseListener {
	/**
	 * The row that creates the typed tag; it is hidden when a search result matches the text
	 * exactly.
	 */
	RelativeLayout add_title_layout;
	TextView action_title_select;
	ListView title_list;
	ImageView add_title;
	EditText title_edittext;
	MarkBookAdapter titleAdatper;
	Context mcontext;
	/**
	 * Backing list shared with titleAdatper; both the local loader and the search handler clear it
	 * and refill it in place.
	 */
	List<SeacherMarkBookInfo> titleinfolist;
	Intent intent;
	SeacherMarkBookInfo titleinfo;
	ImageView back_button;
	WebAddress webAddress;
	private final String TAG_MARK = "tag_mark";
	private final String TAG_DEFAULT = "tag_default";
	Handler mhandler = new Handler();
	boolean isPaiActivity = false;

	private int resultCode = 0;

	public static final String TAG_CREATE_TITLE = "create_title";

	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	List<SeacherMarkBookInfo> sealist;
	String	data;

	private BookmarkDataBase mBooksDB;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds localAddress and localGPS, which createTitleBookMart sends with each new tag.
		sharedPreferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		titleinfolist = new ArrayList<SeacherMarkBookInfo>();
		mcontext = getApplicationContext();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setContentView(R.layout.title_bokmark_activity);

		intent = getIntent();
		webAddress = new WebAddress(getApplicationContext());

		// initIntent must run before initLayout, because the adapter built there takes
		// isPaiActivity.
		if (intent != null) {
			initIntent(intent);
		}

		initLayout();
		CloseActivityClass.activityList.add(this);
	}

	public void initIntent(Intent mintent) {
		isPaiActivity = mintent.getBooleanExtra("isPaiActivity",
				false);
	}

	/**
	 * Reads every row of the bookmark table, with column 1 as the id and column 2 as the name,
	 * then copies at most the last 20 into titleinfolist. It runs on every onStart, and whenever
	 * the search text becomes blank.
	 */
	public void initdisplay() {
		
		titleinfolist.clear();
		BookmarkDataBase mBooksDB = new BookmarkDataBase(getApplicationContext());
		Cursor mCursor = mBooksDB.select();
        List<SeacherMarkBookInfo> bookList = new ArrayList<SeacherMarkBookInfo>();
        
        while (mCursor.moveToNext()){
            SeacherMarkBookInfo seacherMarkBookInfo = new SeacherMarkBookInfo();
            seacherMarkBookInfo.markBookId = mCursor.getInt(1);
            seacherMarkBookInfo.markBookName = mCursor.getString(2);
            bookList.add(seacherMarkBookInfo);
        }
        mCursor.close();
        mBooksDB.close();
        
        // newest 20 bookmarks, newest first
        for ( int i = bookList.size() - 1 ; i >= 0 ; i-- ) {
        	// With 25 rows, i runs from 24 down to 0 and only indices 24 to 5 pass this test,
        	// giving 20 entries in reverse cursor order.
        	if ( i >= bookList.size() - 20 ) {
        		titleinfolist.add( bookList.get( i ) );
        	}
        }
		
		titleAdatper.refresh(titleinfolist);

	}

	public void initLayout() {
		add_title_layout = (RelativeLayout) findViewById(R.id.add_title_layout);
		add_title_layout.setOnClickListener(this);

		action_title_select = (TextView) findViewById(R.id.action_title_select);

		title_list = (ListView) findViewById(R.id.title_list);

		add_title = (ImageView) findViewById(R.id.add_title);
		add_title.setOnClickListener(this);

		title_list.setOnItemClickListener(new ItemClick());

		titleAdatper = new MarkBookAdapter(mcontext, titleinfolist, isPaiActivity);
		title_list.setAdapter(titleAdatper);

		title_edittext = (EditText) findViewById(R.id.title_edittext);
		title_edittext.addTextChangedListener(mTextWatcher);

		back_button = (ImageView) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
	}

	/**
	 * Both buttons were disabled when the create request was sent, so they are re-enabled before
	 * the reply is checked. retCode 1 keeps the typed text as the name. retCode 2 uses the tagName
	 * the server returns. Any other code only shows a toast, and the screen stays open.
	 */
	@Override
	public void httpResponse(JSONObject jsonObject 	, Map<Object, Object> parms) {
		add_title_layout.setEnabled(true);
		add_title.setEnabled(true);
		if (jsonObject.optInt("retCode") == 1) {
			uploadDateBase(jsonObject.optInt("tagId"),
					title_edittext.getText().toString());

			Intent mIntent = new Intent();
			mIntent.putExtra("titleNameId",
					jsonObject.optInt("tagId"));
			mIntent.putExtra("titleName", title_edittext.getText().toString());
			setResult(resultCode, mIntent);
			finish();
		} else if (jsonObject.optInt("retCode") == 2) {
			uploadDateBase(jsonObject.optInt("tagId"),
					jsonObject.optString("tagName"));
			Intent mIntent = new Intent();
			mIntent.putExtra("titleNameId", jsonObject.optInt("tagId"));
			mIntent.putExtra("titleName", jsonObject.optString("tagName"));
			setResult(resultCode, mIntent);
			finish();
		} else {
			Toast.makeText(this, getResources().getString(R.string.fail_to_create_event ), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void checkStatusReponse(JSONObject object) {

	}

	@Override
	public void checkStatusError() {

	}

	@Override
	public void httpREsponseError() {
		add_title_layout.setEnabled(true);
		add_title.setEnabled(true);
		Toast.makeText(this, getResources().getString(R.string.fail_to_create_event ), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 搜索标签
	 * 
	 * @param titleName
	 */
	@Background
	public void searchTitleMarkBookFromClient(String titleName) {

		PcamApplication.getHttpQueues().cancelAll(TAG_MARK);
		 Map<String , Object> sendParams = new HashMap<String , Object>();
        sendParams.put( "city" , "" );
        sendParams.put( "pageNum", 1 );
        sendParams.put( "tagName", title_edittext.getText().toString() );
        
		JsonObjectRequest newMissRequest = new JsonObjectRequest(
				Request.Method.POST, webAddress.eventSearch,
				new JSONObject(sendParams),
				new Response.Listener<JSONObject>() {
					@TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public void onResponse(JSONObject jsonobj) {
						// A response whose msg equals this fixed text goes to TokenTimeoutFix
						// instead of updating the list.
						if (jsonobj.optString("msg").equals(
								"Hello World")) {
							TokenTimeoutFix.tokenTimeoutFix(TitleMarkBookActivity.this);
						} else {
							if (jsonobj.optInt("retCode") == 1) {

								uploadListView(jsonobj);
							}
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						HttpResultExceptionCatch httpResultExceptionCatch = new HttpResultExceptionCatch(
								getApplicationContext());
						httpResultExceptionCatch
								.catchExceptionFromHttpResult(error.toString());
					}
				});
		newMissRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
		newMissRequest.setTag(TAG_MARK);

		PcamApplication.getHttpQueues().add(newMissRequest);
	}

	/**
	 * Parses the "tags" field as a JSON array. An empty array keeps the current list and shows the
	 * create row. Otherwise the list is rebuilt from each tag's tagId and tagName. A malformed
	 * array or tag is only logged, and the list stays as it was.
	 */
	public void uploadListView(JSONObject jsonobj) {
		try {
			JSONArray tags = new JSONArray(
					jsonobj.optString("tags"));
			if (tags.length() == 0) {
				titleAdatper.refresh();
				add_title_layout.setVisibility(View.VISIBLE);
			} else {
				titleinfolist.clear();
				JSONObject tag;
				for (int i = 0; i < tags.length(); i++) {

					tag = (JSONObject) tags.get(i);

					SeacherMarkBookInfo seacherMarkBookInfo = new SeacherMarkBookInfo();
					seacherMarkBookInfo.markBookId = tag
							.getInt("tagId");
					seacherMarkBookInfo.markBookName = tag
							.getString("tagName");
					// allMatch is reset on the first tag and turns true on any exact match, so
					// after the loop it tells whether the typed text is already a tag.
					if (seacherMarkBookInfo.markBookName.equals(title_edittext
							.getText().toString())) {
						allMatch = true;
					} else if (i == 0) {
						allMatch = false;
					}
					titleinfolist.add(seacherMarkBookInfo);

				}
				// For example, with the typed text "cat" and the tags "cats" then "cat", i=0 sets
				// allMatch false and i=1 sets it true, so the create row is hidden.
				if (allMatch) {
					add_title_layout.setVisibility(View.GONE);
				} else {
					add_title_layout.setVisibility(View.VISIBLE);
				}
				titleAdatper.refresh(titleinfolist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.add_title_layout:
			// Accepts only ASCII letters, digits, underscore and the CJK range in the pattern.
			// Both buttons stay disabled until httpResponse or httpREsponseError re-enables them,
			// which blocks a second create request while one is pending.
			if (title_edittext.getText().toString().equals("")
					|| !title_edittext.getText().toString().matches(
							"^[a-zA-Z0-9\u4e00-\u9fa5_]+$")) {
				Toast.makeText(context, getResources().getString(R.string.input_type_error),
						Toast.LENGTH_SHORT).show();
			} else {
				createTitleBookMart(title_edittext.getText().toString());
				add_title_layout.setEnabled(false);
				add_title.setEnabled(false);
			}
			break;
		case R.id.add_title:
			if (title_edittext.getText().toString().equals("")
					|| !title_edittext.getText().toString().matches(
							"^[a-zA-Z0-9\u4e00-\u9fa5_]+$")) {

				Toast.makeText(context, getResources().getString(R.string.input_type_error),
						Toast.LENGTH_SHORT).show();
			} else {
				createTitleBookMart(title_edittext.getText().toString());
				add_title_layout.setEnabled(false);
				add_title.setEnabled(false);
			}
			break;
		
		}
	}

	/**
	 * Runs off the UI thread through AndroidAnnotations. It sends the tag name with the address
	 * and GPS saved in preferences, falling back to "" when they are missing. The reply arrives
	 * through this activity's HttpResponseListener methods.
	 */
	@Background
	public void createTitleBookMart(String title) {
		Map<Object , Object> sendParams = new HashMap<Object , Object>();
		sendParams.put("city",  "");
		sendParams.put("address",
				sharedPreferences.getString("localAddress", ""));
		sendParams.put("location",
				sharedPreferences.getString("localGPS", ""));
		sendParams.put("tagName", title);
		HttpPostAndGet httpPostAndGet = new HttpPostAndGet( getApplicationContext() );
		httpPostAndGet.setHttpResponseListener( this );
		httpPostAndGet.commonHttpResult( sendParams , webAddress.eventCreate , TAG_CREATE_TITLE );
	}

	private final TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		// Any non-blank text is mirrored into action_title_select, but only text matching the
		// allowed pattern starts a search. Blank text hides the create row and restores the local
		// list.
		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() != 0 && !"".equals(title_edittext.getText().toString().trim())) {
				action_title_select.setText(title_edittext.getText().toString());
				if (title_edittext.getText().toString()
						.matches("^[a-zA-Z0-9\u4e00-\u9fa5_]+$")) {
					searchTitleMarkBookFromClient(title_edittext.getText()
							.toString());
				} else {
					Toast.makeText(context, getResources().getString(R.string.input_type_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				add_title_layout.setVisibility(View.GONE);
				initdisplay();
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		initdisplay();

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(TitleMarkBookActivity.this);
		MobclickAgent.onPageStart("TagPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(TitleMarkBookActivity.this);
		MobclickAgent.onPageEnd("TagPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PcamApplication.getHttpQueues().cancelAll(TAG_MARK);
		PcamApplication.getHttpQueues().cancelAll(TAG_DEFAULT);
	}

	/**
	 * Caches the tapped tag locally, then returns its id and name the same way as a successful
	 * create.
	 */
	public final class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> patentView, View v, int positon,
				long id) {
			
			uploadDateBase(titleinfolist.get(positon).markBookId, titleinfolist.get(positon).markBookName);
			Intent mIntent = new Intent();
			mIntent.putExtra("titleNameId", titleinfolist.get(positon).markBookId);
			mIntent.putExtra("titleName",  titleinfolist.get(positon).markBookName);
			setResult(resultCode, mIntent);
			finish();
		}
	}

	/**
	 * Set only by uploadListView. Its value is decided afresh for each non-empty result.
	 */
	boolean allMatch = false;
	
	/**
	 * Records a tag in the local table. If selectBookId reports the id, delBook removes its
	 * existing row before the insert, so the id is stored as a newly inserted row.
	 */
	public void uploadDateBase(int tagId,String tagName) {
		
		BookmarkDataBase mBooksDB = new BookmarkDataBase(getApplicationContext());
		Cursor mCursor = mBooksDB.select();
		
		if (mBooksDB.selectBookId(String.valueOf(tagId))) {
			mBooksDB.delBook(String.valueOf(tagId));

			mBooksDB.insert(tagId, tagName);// 存储获取到的数据
			mCursor.requery();
			
		}else
		{
			
			mBooksDB.insert(tagId, tagName);// 存储获取到的数据
			mCursor.requery();
		}
		mCursor.close();
		mBooksDB.close();

	}

}
