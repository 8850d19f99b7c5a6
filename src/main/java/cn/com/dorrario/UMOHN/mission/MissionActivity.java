package cn.com.dorrario.UMOHN.mission;

import android.os.Bundle;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;

public class MissionActivity extends UMOActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the layout through the base class's baseSetContentView rather than setContentView.
		baseSetContentView(R.layout.mission_activity_layout);
	}

}
