/*
 * Shows the news page as a grid of three icon entries built by HomePageActivity.initGrid, each
 * opening its list screen when tapped.
 */
package com.raldaren.mas96345;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.raldaren.mas96345.information.NoticeAnnounceList;
import com.raldaren.mas96345.information.RYBList;
import com.raldaren.mas96345.information.ServiceBulletinList;

/**
 * 资讯界面：服务公告、通知公告、红黄黑榜入口
 * */
public class InformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_infomation);

		// Called after setContentView because initGrid looks up R.id.gridview in this activity;
		// the three arrays line up by index.
		HomePageActivity.initGrid(this, new String[] { "服务公告", "通知公告", "红黄黑榜" },
				new int[] { R.drawable.service_bulletin, R.drawable.notice,
						R.drawable.red_black_yellow },
				new Class<?>[] { ServiceBulletinList.class,
						NoticeAnnounceList.class, RYBList.class });
	}
}
