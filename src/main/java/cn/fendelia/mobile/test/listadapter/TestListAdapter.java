/*
 * Shows tests as rows of image, numbered name, count and description, loading each image through
 * an ImageBatchUpdateTask obtained over the TestManagerImpl singleton. cancelUpdateImage calls
 * Finish on the current task, and resumeUpdateImage replaces the field with another getInstance
 * result. Each row is tagged with its test id.
 */
package cn.fendelia.mobile.test.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fendelia.mobile.test.R;
import cn.fendelia.mobile.test.asynctask.ImageBatchUpdateTask;
import cn.fendelia.mobile.test.business.api.BaseManager;
import cn.fendelia.mobile.test.business.api.domain.Test;
import cn.fendelia.mobile.test.business.impl.TestManagerImpl;

import java.util.ArrayList;

public class TestListAdapter extends BaseAdapter implements View.OnClickListener {
	private static String tag = TestListAdapter.class.getName();
	private BaseManager service = TestManagerImpl.getInstance();
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Test> tests;
	/**
	 * Both image arguments are the same loading drawable; the final flag is true here and false in
	 * resumeUpdateImage.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(service, R.drawable.new_loading,
					R.drawable.new_loading, true);

	public TestListAdapter(Context context, ArrayList<Test> tests) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.tests = tests;
	}

	@Override
	public int getCount() {
		return tests == null ? 0 : tests.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.new_test_cell, null);
		Test test = tests.get(position);

		// 加载数据
		String testImage = test.getImage();
		final ImageView iv_test_image = (ImageView) view
				.findViewById(R.id.iv_test_image);
		// Queues the image only when the view is untagged or tagged with another URL, then records
		// the URL so the same image is not queued twice for this view.
		if (iv_test_image.getTag() == null
				|| iv_test_image.getTag().equals(testImage) == false) {
			imageUpdateTask.addImageView(testImage, iv_test_image);

			iv_test_image.setTag(testImage);
		}

		TextView tv_test_name = (TextView) view.findViewById(R.id.tv_test_name);
		// 序号从1开始
		tv_test_name.setText((position + 1) + "、" + test.getName());
		TextView tv_test_count = (TextView) view
				.findViewById(R.id.tv_test_count);
		tv_test_count.setText(test.getCount());
		TextView tv_test_desc = (TextView) view.findViewById(R.id.tv_test_desc);
		tv_test_desc.setText(test.getDesc());

		// The row tag is the test id, not the position; getItem and getItemId give nothing.
		view.setTag(test.getId());

		return view;
	}

	public void cancelUpdateImage() {
		// The field keeps pointing at this task after Finish until resumeUpdateImage replaces it.
		imageUpdateTask.Finish();
	}

	public void resumeUpdateImage() {
		imageUpdateTask = ImageBatchUpdateTask.getInstance(service,
				R.drawable.new_loading, R.drawable.new_loading, false);
	}

	@Override
	public void onClick(View v) {
	}

}
