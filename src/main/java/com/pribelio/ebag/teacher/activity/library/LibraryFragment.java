/*
 * Subject grid for the book library: a tap maps the cell's position to a subject code and display
 * name and opens BookClassifyActivity with both as extras.
 */
package com.pribelio.ebag.teacher.activity.library;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.adapter.library.LibraryGridAdapter;

/**
 * 书库界面
 */
public class LibraryFragment extends BaseFragment {

	/**
	 * Supplies the grid cells; its item order must match the position switch in bindEvents.
	 */
	private LibraryGridAdapter subjectAdapter;
	GridView gv_subjects;

	@Override
	protected int getLayoutId() {
		return R.layout.library_fragment_layout;
	}

	@Override
	protected void initViews(View view) {
		gv_subjects = (GridView) view.findViewById(R.id.gv_subjects);
	}

	@Override
	protected void bindEvents() {
		gv_subjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, BookClassifyActivity.class);
				String subjectValue = "";
				String subjectName = "";
				// Positions 0 to 9 map to fixed codes; for example, position 2 sends "yy" with the
				// English name. Any other position falls to default and sends two empty strings.
				switch (position) {
					case 0:
						subjectValue = "yw";
						subjectName = "语文";
						break;
					case 1:
						subjectValue = "sx";
						subjectName = "数学";
						break;
					case 2:
						subjectValue = "yy";
						subjectName = "英语";
						break;
					case 3:
						subjectValue = "wl";
						subjectName = "物理";
						break;
					case 4:
						subjectValue = "hx";
						subjectName = "化学";
						break;
					case 5:
						subjectValue = "sw";
						subjectName = "生物";
						break;
					case 6:
						subjectValue = "dl";
						subjectName = "地理";
						break;
					case 7:
						subjectValue = "ls";
						subjectName = "历史";
						break;
					case 8:
						subjectValue = "zz";
						subjectName = "政治";
						break;
					case 9:
						subjectValue = "others";
						subjectName = "其它";
						break;
					default:
						break;
				}
				// BookClassifyActivity reads these extras under the keys "subjectValue" and
				// "subjectName".
				intent.putExtra("subjectValue", subjectValue);
				intent.putExtra("subjectName", subjectName);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	protected void initDatas() {
		setTitle("书库");
		// The adapter is created from mContext only, so the subjects come from the adapter itself
		// and not from this fragment.
		subjectAdapter = new LibraryGridAdapter(mContext);
		gv_subjects.setAdapter(subjectAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
