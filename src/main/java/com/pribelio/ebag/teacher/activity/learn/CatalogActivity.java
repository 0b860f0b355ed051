/*
 * Shows a textbook's table of contents parsed from the "catalog" extra and returns the page number
 * of the tapped entry to the caller. initDatas parses the JSON "toc" array into Catalog rows
 * before attaching the adapter. The item listener finishes with RESULT_OK and a "page" extra.
 */
package com.pribelio.ebag.teacher.activity.learn;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.learn.CatalogAdapter;
import com.pribelio.ebag.teacher.bean.Catalog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课本目录展示
 * 
 */
public class CatalogActivity extends BaseActivity {

	private ListView catalog_list;
	private ArrayList<Catalog> clist;
	private CatalogAdapter adapter;

	@Override
	protected int getInflateLayoutId() {
		return R.layout.catalog_layout;
	}

	@Override
	protected void initViews() {
		catalog_list = (ListView) findViewById(R.id.catalog_list);
	}

	@Override
	protected void bindEvents() {
		catalog_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map one-to-one onto clist because the adapter is built from the same
				// list.
				Catalog c = clist.get(position);
				Intent data = new Intent();
				data.putExtra("page", c.page);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void initDatas() {
		setTitle("课本目录");
		String catalog = getIntent().getStringExtra("catalog");
		clist = new ArrayList<Catalog>();
		initCatalog(catalog);
		adapter = new CatalogAdapter(mContext, clist);
		catalog_list.setAdapter(adapter);
	}

	/**
	 * Each "toc" item supplies l, t, type and p, stored as serialNo, title, type and page; missing
	 * fields default to "" or 0. A parse error keeps the rows added so far, which may be none.
	 */
	private void initCatalog(String catalog) {
		try {
			JSONObject jsonObject = new JSONObject(catalog);
			JSONArray array = jsonObject.getJSONArray("toc");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String serialNo = object.optString("l");
				String title = object.optString("t");
				int type = object.optInt("type");
				int page = object.optInt("p");
				Catalog c = new Catalog();
				c.serialNo = serialNo;
				c.title = title;
				c.type = type;
				c.page = page;
				clist.add(c);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean setImmersionType() {
		return true;
	}

}
