/*
 * Lets the user set the filter conditions for a history search (a start date, an end date, a
 * category and a status) and returns them to the calling screen. onCreate seeds the state from the
 * launching intent's "start", "end", "type" and "status" extras and shows it. The date rows open a
 * DatePickerDialog. The category and status rows launch CaptureChoose with request code 1093, and
 * its result updates the matching field in onActivityResult. Dates are held as yyyyMMdd strings
 * with "empty" for unset, and category and status as array indexes with -1 for unset; confirm
 * validates the date order and returns all four values, and cancel resets them.
 */
package cn.com.dorrario.UMOHN.capture;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;

import java.util.Calendar;

/**
 * @function 关键词选择界面
 */
public class CaptureHistoryOption extends UMOActivity {
    /**
     * Sent to CaptureChoose as the "type" extra and matched against the returned "type" to decide
     * whether the result sets the category or the status.
     */
    public static final int DOSSIER_CATEGORY = 10;
    public static final int DOSSIER_STATUS = 20;
    /**
     * Tells showDatePicker and its date callback which of the two date fields to read and write.
     */
    private static final int START = 1;
    private static final int END = 2;
    /**
     * category and status are used directly as indexes into these arrays, so any index
     * CaptureChoose returns must lie within them or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] categoryArray = {R.string.category_01, R.string.category_02, R.string.category_03, R.string.category_04, R.string.category_05};
    private static final int[] statusArray = {R.string.status_01, R.string.status_02, R.string.status_03};
    private TextView startTime = null;
    private TextView endTime = null;
    private TextView categoryDetail = null;
    private TextView statusDetail = null;
    private Button cancelButton = null;
    private Button confirmButton = null;
    private RelativeLayout startLayout = null;
    private RelativeLayout endLayout = null;
    private RelativeLayout categoryLayout = null;
    private RelativeLayout statusLayout = null;

    /**
     * A date in yyyyMMdd form, or "empty" when unset; onCreate replaces a missing extra with
     * "empty" so the later equals calls never run on null.
     */
    private String start = null;
    private String end = null;
    private int category = -1;
    private int status = -1;

    /**
     * Label for an unset date: the year, month and day unit strings separated by blanks where the
     * digits would go.
     */
    private String defaultDate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentView(R.layout.capture_history_all_option);
        defaultDate ="  "+getString(R.string.capture_year)+"  "+getString(R.string.capture_month)+"  "+getString(R.string.capture_day);
        startLayout = (RelativeLayout) findViewById(R.id.capture_start_layout);
        endLayout = (RelativeLayout) findViewById(R.id.capture_end_layout);
        categoryLayout = (RelativeLayout) findViewById(R.id.capture_category_layout);
        statusLayout = (RelativeLayout) findViewById(R.id.capture_status_layout);
        Intent intent = getIntent();
        start = intent.getStringExtra("start");
        end = intent.getStringExtra("end");
        // The category index arrives under the "type" key; -1 means no category was passed.
        category = intent.getIntExtra("type", -1);
        status= intent.getIntExtra("status", -1);

        mTextView.setText(getString(R.string.choose_condition));
        mMenuButton.setVisibility(View.VISIBLE);
        mDownButton.setVisibility(View.GONE);

        startTime = (TextView) findViewById(R.id.capture_option_start);
        endTime = (TextView) findViewById(R.id.capture_option_end);
        categoryDetail = (TextView) findViewById(R.id.capture_option_category);
        statusDetail = (TextView) findViewById(R.id.capture_option_status);

        cancelButton = (Button) findViewById(R.id.capture_option_cancel);
        confirmButton = (Button) findViewById(R.id.capture_option_confirm);

        // A supplied start is read as yyyyMMdd: characters 0–3 are the year, 4–5 the month and the
        // rest the day, each followed by its unit label, so a string shorter than six characters
        // makes substring throw.
        if(start==null){
            start="empty";
            startTime.setText(defaultDate);
        }else if(start!=null){
            startTime.setText(start.substring(0,4)+getString(R.string.capture_year)+start.substring(4,6)+getString(R.string.capture_month)+start.substring(6)+getString(R.string.capture_day));
        }
        if(end==null){
            end="empty";
            endTime.setText(defaultDate);
        }else if(end!=null){
            endTime.setText(end.substring(0,4)+getString(R.string.capture_year)+end.substring(4,6)+getString(R.string.capture_month)+end.substring(6)+getString(R.string.capture_day));
        }
        // Any value other than -1 is used directly as an index into categoryArray; the same rule
        // applies to status below.
        if(category==-1){
            categoryDetail.setText(getString(R.string.category_default));
        }else{
            categoryDetail.setText(categoryArray[category]);
        }
        if(status==-1){
            statusDetail.setText(getString(R.string.status_default));
        }else{
            statusDetail.setText(statusArray[status]);
        }
        setListeners();
    }


    /**
     * 为控件设置监听函数
     */
    private void setListeners() {
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(START);
            }
        });
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(END);
            }
        });
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseData(DOSSIER_CATEGORY);
            }
        });
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseData(DOSSIER_STATUS);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanData();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmOptions();
            }
        });
    }

    /**
     * 显示日期选择器
     *
     * @param type 起始时间或终止时间
     */
    private void showDatePicker(final int type) {
        // The picker opens on today unless the matching stored date is set, in which case the date
        // is parsed back from yyyyMMdd; the month is reduced by one because Calendar and
        // DatePickerDialog count months from 0.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        if (type == END) {
            if (!end.equals(defaultDate) && !end.equals("empty")) {
                year = Integer.parseInt(end.substring(0, 4));
                month = Integer.parseInt(end.substring(4, 6)) - 1;
                day = Integer.parseInt(end.substring(6));
            }
        }

        if (type == START) {
            if (!start.equals(defaultDate) && !start.equals("empty")) {
                year = Integer.parseInt(start.substring(0, 4));
                month = Integer.parseInt(start.substring(4, 6)) - 1;
                day = Integer.parseInt(start.substring(6));
            }
        }
        DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String monthString;
                // The month arrives 0-based, so indexes 0–8 (months 1–9) need a leading zero:
                // index 2 becomes "03" and index 10 becomes "11". The day is 1-based, so 7 becomes
                // "07".
                if (month < 9) {
                    monthString = "0" + (month + 1);
                } else {
                    monthString = (month + 1) + "";
                }
                String dayString;
                if (day < 10) {
                    dayString = "0" + day;
                } else {
                    dayString = day + "";
                }

                // The label and the stored string are updated together; the stored form is the
                // fixed-width yyyyMMdd that checkDate and showDatePicker parse back.
                if (type == END) {
                    endTime.setText(year+getString(R.string.capture_year)+monthString+getString(R.string.capture_month)+dayString+getString(R.string.capture_day));
                    end = year + monthString + dayString;
                } else if (type == START) {
                    startTime.setText(year+getString(R.string.capture_year)+monthString+getString(R.string.capture_month)+dayString+getString(R.string.capture_day));
                    start = year + monthString + dayString;
                }
            }
        }, year, month, day);

        pickerDialog.show();
    }

    /**
     * 把所有的选择结果插入主界面，并返回主界面
     */
    private void confirmOptions() {
        // On a bad order the toast is shown and the screen stays open with every choice intact.
        boolean legal = checkDate();
        if (!legal) {
            UMOUtil.showToast(this, getString(R.string.capture_history_start_end));
            Log.d("cn.com.dorrario", "error date");
        } else {
            Intent intent = new Intent();
            intent.setClass(this, CaptureHistoryAll.class);
            intent.putExtra("start", start);
            intent.putExtra("end", end);
            intent.putExtra("category", category);
            intent.putExtra("status", status);
            // The caller receives result code 1095 with the keys "start", "end", "category" and
            // "status"; unset values travel as "empty" and -1.
            this.setResult(1095, intent);
            this.finish();
        }
    }

    /**
     * 判断起始日期和终止日期是否合法
     */
    private boolean checkDate() {
        // Either date unset passes. Otherwise the zero-padded fixed-width strings compare as
        // integers in calendar order; within one year, 0307 against 0215 gives 307 > 215 and
        // fails, and equal dates pass.
        if (start.equals("empty") || end.equals("empty") || Integer.parseInt(start) <= Integer.parseInt(end)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重置所有的选项为初始状态
     */
    private void cleanData() {
        // Restores the labels and state to the values onCreate uses for missing extras; the screen
        // stays open and nothing is returned.
        startTime.setText(defaultDate);
        endTime.setText(defaultDate);
        categoryDetail.setText(getString(R.string.category_default));
        statusDetail.setText(getString(R.string.status_default));
        category = -1;
        status = -1;
        start = "empty";
        end = "empty";
    }

    /**
     * 用来选择相关类型和状态的关键词，即进入CaptureChoose界面
     *
     * @param type DOSSIER_CATEGORY或DOSSIER_STATUS
     */
    private void chooseData(int type) {
        Intent intent = new Intent();
        intent.setClass(this, CaptureChoose.class);
        // CaptureChoose receives the field type and the current index under "selected" (-1 when
        // none).
        intent.putExtra("type", type);
        if (type == DOSSIER_CATEGORY) {
            intent.putExtra("selected", category);
        } else if (type == DOSSIER_STATUS) {
            intent.putExtra("selected", status);
        }
        // Request code 1093 is the one onActivityResult checks for.
        this.startActivityForResult(intent, 1093);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The reply carries its field under "type" and the chosen index under "data". A returnType
        // of -1 changes nothing, and a selected of -1 restores the default label; resultCode is
        // not consulted.
        if (requestCode == 1093) {
            int returnType = data.getIntExtra("type", -1);
            int selected = data.getIntExtra("data", -1);
            if (returnType != -1) {
                if (returnType == DOSSIER_CATEGORY) {
                    category = selected;
                    if (category == -1) {
                        categoryDetail.setText(getString(R.string.category_default));
                    } else {
                        categoryDetail.setText(categoryArray[category]);
                    }
                }
                if (returnType == DOSSIER_STATUS) {
                    status = selected;

                    if (status == -1) {
                        statusDetail.setText(getString(R.string.status_default));
                    } else {
                        statusDetail.setText(statusArray[status]);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
