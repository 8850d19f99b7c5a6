/*
 * Fetches a list of quizzes from the server, shows one enabled segment per quiz in a horizontally
 * scrolling SegmentBar, and fills the area below with either image options for an unanswered quiz
 * or the answer view for a finished one. onCreate installs the HTTP response handler before
 * initData sends the GET, and the success callback parses the reply into quizList and calls
 * setupView. Tapping an option opens a dialog, posts the choice to the server and marks the quiz
 * finished. Its OK button then swaps in the result view. Swipes and segment clicks change the
 * shown quiz through the static selectedItem and count, and the static steps counts how many
 * images a screen still waits on before the progress indicator is hidden.
 */
package cn.com.dorrario.UMOHN.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorrario.UMOHN.R;
import cn.com.dorrario.UMOHN.common.PointsInformation;
import cn.com.dorrario.UMOHN.common.UMOActivity;
import cn.com.dorrario.UMOHN.common.UMOUtil;
import cn.com.dorrario.UMOHN.common.http.UMOHttpService;
import cn.com.dorrario.UMOHN.common.http.UMOHttpTask;
import cn.com.dorrario.UMOHN.common.http.UMOJsonHttpResponseHandler;
import cn.com.dorrario.UMOHN.common.http.UMOResponse;
import cn.com.dorrario.UMOHN.login.LoginActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizActivity extends UMOActivity implements GestureDetector.OnGestureListener {

	/**
	 * Minimum horizontal travel, in pixels, between the two fling events before onFling treats the
	 * gesture as a swipe to a neighbouring quiz.
	 */
	final int FLIP_DISTANCE = 30;
	/**
	 * Filled in server order by the success handler, so each quiz's stored position matches its
	 * list index and its segment index.
	 */
	private List<Quiz> quizList = null;
	private SegmentBar segmentBar = null;
	private LinearLayout quizOptions = null;
	private LayoutInflater inflator = null;
	private HorizontalScrollView horizontalScrollView = null;
	/**
	 * Shared image options. Stub, empty-URI and failed loads all show the same placeholder
	 * drawable, and the images are cached in memory and on disc. The parameter named options in
	 * loadOptionImages hides this field, but showImage reads the field.
	 */
	private DisplayImageOptions options = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created anew each time an options screen is built, and stays null until then, so
	 * onTouchEvent passes no gestures before the first options screen.
	 */
	private GestureDetector detector = null;
	private Intent intent = new Intent();
	
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	private UMOHttpTask httpTask;
	private DialogInterface.OnCancelListener cancelListener;

	/**
	 * Number of quizzes shown. It is static, so it is shared by all instances and kept across
	 * activity re-creation until the next reply overwrites it.
	 */
	private static int count = 0;
	/**
	 * Index of the quiz whose content is on screen. Segment clicks and flings update it, and
	 * onFling reads it to find the neighbour to move to.
	 */
	private static int selectedItem;
	/**
	 * Number of images the current screen still loads. It is passed to AnimateFirstDisplayListener
	 * and lowered by showImage for each image slot that gets only the placeholder.
	 */
	public static int steps=0;
	private static final String SHAREDPREFERENCES_NAME = "quiz_intro";
	private static final String TAG = "cn.com.dorrario.UMOHN.QuizActivity";
	
	private ImageLoadingListener animateFirstListener;
	

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.quiz_activity_layout);

		initHttpHandler();
		
		// Each of these cases shows the same placeholder drawable, so a missing or broken image
		// looks the same as one that is still loading.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_holder_xh)
				.showImageForEmptyUri(R.drawable.image_holder_xh)
				.showImageOnFail(R.drawable.image_holder_xh).cacheInMemory()
				.cacheOnDisc().displayer(new SimpleBitmapDisplayer()).build();

		mTextView.setText(getString(R.string.quiz_title));
		mDownButton.setVisibility(View.GONE);
		mMenuButton.setVisibility(View.VISIBLE);

		Log.d(TAG, "onCreate");
		inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		segmentBar = (SegmentBar) findViewById(R.id.segmentBar);
		segmentBar.setValue(QuizActivity.this, this.getResources()
				.getStringArray(R.array.week));
		// All segments start disabled, and setupView enables only the first count of them once the
		// quiz list has arrived.
		segmentBar.DisableAllItems();
		quizOptions = (LinearLayout) findViewById(R.id.quiz_options);

		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.segment_scroll);

		// The menu button hides the progress indicator before finishing, so no loading dialog is
		// left behind.
		mMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideProgressBar();
				finish();
			}
		});

		// Must run after initHttpHandler, because the request it sends is answered through
		// jsonHttpResponseHandler.
		initData();

	}

	/*
	 * set up UMOJsonHttpResponseHandle
	 */
	private void initHttpHandler() {

		// A single handler serves both the quiz list GET and the answer POST. onSuccess tells them
		// apart by the request URI path.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				// Replies that arrive after the activity has gone are dropped before any view is
				// touched.
				if (!isExist())
					return;

				String url = getRequestURI().toString();

				// Replies are handled only while the loading dialog is showing. If the user
				// cancels the dialog, cancelListener stops the requests and any late reply is
				// ignored.
				if (QuizActivity.this.getmLoadingDialog().isShowing()) {
					JSONObject jsonObject = response;
					
					if (url.contains("/quiz/v1/take")) {
						try {
							quizList = new ArrayList<Quiz>();
							
							// count comes from the server's "count" field, not from the list
							// length. setupView reads quizList.get(i) for every i below count, so
							// it first cuts count to the number of parsed items.
							count = jsonObject.getInt("count");
							JSONArray quizArray = jsonObject.getJSONArray("list");

							// get the content of quiz
							for (int i = 0; i < quizArray.length(); i++) {
								JSONObject quizObject = quizArray.getJSONObject(i);

								String quiz_id = quizObject.getInt("id") + "";
								String quiz_content = quizObject
										.getString("questionBody");
								String quiz_point = quizObject.getInt("points") + "";
								boolean quiz_status = quizObject.getBoolean("finished");

								// get the options of quiz
								JSONArray optionlist = quizObject.getJSONArray("options");
								int countOfOptions = optionlist.length();
								List<Option> options = new ArrayList<Option>(countOfOptions);
								for (int j = 0; j < countOfOptions; j++) {

									JSONObject optionObject = optionlist.getJSONObject(j);

									String op_id = optionObject.getInt("optionId")
											+ "";
									String op_content = optionObject
											.getString("optionContent");
									Option optionItem = new Option(op_id,
											op_content);
									options.add(optionItem);
								}

								// get the image
								String quiz_image = (countOfOptions == 2 && quizObject.toString().contains("questionImg"))?quizObject.getString("questionImg"):"noImage";

								// get the answer
								JSONObject answerObject = quizObject
										.getJSONObject("answer");
								String answer_id = answerObject
										.getInt("answerId") + "";
								String answer_content = answerObject
										.getString("answerExposition");
								String answer_image = answerObject
										.getString("answerContent");

								Answer answer = new Answer(answer_id,
										answer_content, answer_image);
								Quiz quiz = new Quiz(quiz_id, quiz_content,
										quiz_image, quiz_point, quiz_status,
										options, answer, "", i);
								quizList.add(quiz);
							}
						} catch (Exception e) {
							UMOUtil.showToast(R.string.loading_failed);
							e.printStackTrace();
						}

						// Runs after the parse whether or not it succeeded, so the segment bar is
						// always built from what was parsed.
						QuizActivity.this.setupView();
					} else if (url.contains("/quiz/v1/submit/")){
						try {
							String result_message = jsonObject
									.getString("message");
							Log.d(TAG, "return message is " + result_message);
						} catch (JSONException e) {
							e.printStackTrace();
							UMOUtil.showToast(R.string.submit_failed);
						}
					}

				}
			};

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (!isExist())
					return;
				// errorCode and errorMsg are used here without a qualifier, so they come from the
				// handler's superclass.
				QuizActivity.this.doError(errorCode, errorMsg);
				QuizActivity.this.hideProgress();
			}
		};

		// Cancelling the loading dialog stops every running request of this activity.
		cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				UMOHttpService.stop(QuizActivity.this, true);
			}
		};
		getmLoadingDialog().setOnCancelListener(cancelListener);

	}

	static class QuizHandler extends Handler {
		WeakReference<QuizActivity> mActivity;

		QuizHandler(QuizActivity activity) {
			mActivity = new WeakReference<QuizActivity>(activity);
		}

		public void handleMessage(Message msg) {

			QuizActivity theActivity = mActivity.get();

			if (theActivity != null) {

				if (msg.what == 769) {
					// handle the return
					UMOResponse response = (UMOResponse) msg.obj;
					if (response.isError()) {
						theActivity.doError(response.getErrorCode(),
								response.getErrorMsg());
						theActivity.hideProgress();
					} else if (response.isFinished()) {
						String body = response.getContent();
						try {
							JSONObject jsonObject = new JSONObject(body);
							String result_message = jsonObject
									.getString("message");
							Log.d(TAG, "return message is " + result_message);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else if (msg.what == 768) {

					// parse the return values
					UMOResponse response = (UMOResponse) msg.obj;
					if (response.isError()) {
						theActivity.doError(response.getErrorCode(),
								response.getErrorMsg());
						theActivity.hideProgress();
					} else if (response.isFinished()) {
						String body = response.getContent();
						try {
							theActivity.quizList = new ArrayList<Quiz>();
							JSONObject jsonObject = new JSONObject(body);
							count = jsonObject.getInt("count");
							JSONArray quizArray = jsonObject
									.getJSONArray("list");

							// get the content of quiz
							for (int i = 0; i < quizArray.length(); i++) {
								JSONObject quizObject = quizArray.getJSONObject(i);

								String quiz_id = quizObject.getInt("id") + "";
								String quiz_content = quizObject
										.getString("questionBody");
								String quiz_point = quizObject.getInt("points") + "";
								boolean quiz_status = quizObject.getBoolean("finished");

								// get the options of quiz
								JSONArray optionlist = quizObject
										.getJSONArray("options");
								int countOfOptions = optionlist.length();
								List<Option> options = new ArrayList<Option>(
										countOfOptions);
								for (int j = 0; j < countOfOptions; j++) {

									JSONObject optionObject = optionlist
											.getJSONObject(j);

									String op_id = optionObject.getInt("optionId")
											+ "";
									String op_content = optionObject
											.getString("optionContent");
									Option optionItem = new Option(op_id,
											op_content);
									options.add(optionItem);
								}

								// get the image
								String quiz_image = countOfOptions == 2 ? quizObject
										.getString("questionImg") : "noImage";
								Log.d(TAG, "quiz img is " + quiz_image + "  and count is" + countOfOptions);
								// get the answer
								JSONObject answerObject = quizObject
										.getJSONObject("answer");
								String answer_id = answerObject
										.getInt("answerId") + "";
								String answer_content = answerObject
										.getString("answerExposition");
								String answer_image = answerObject
										.getString("answerContent");

								Answer answer = new Answer(answer_id,
										answer_content, answer_image);
								Quiz quiz = new Quiz(quiz_id, quiz_content,
										quiz_image, quiz_point, quiz_status,
										options, answer, "", i);
								theActivity.quizList.add(quiz);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						theActivity.setupView();
					} else {
						theActivity.hideProgress();
						UMOUtil.showToast(theActivity,theActivity.getString(R.string.load_wrong));
					}

				}
			}
		}
	}

	/**
	 * Any earlier task that is still running is cancelled first, so only one quiz list request is
	 * active.
	 */
	private void initData() {

		if (httpTask != null && !httpTask.isCancelled()) {
			httpTask.cancel(true);
		}

		showProgress();
        // Passes null parameters, so the request is the bare path. The reply comes back in
        // jsonHttpResponseHandler.onSuccess.
        UMOHttpService.get("/quiz/v1/take", null, jsonHttpResponseHandler);

	}

	/*
	 * setup UI
	 */
	private void setupView() {

		Log.d(TAG, "count of quizList is " + count);
		
		if (quizList != null) {
			// Only the quizzes parsed can be shown, however many the server counts.
			count = Math.min(count, quizList.size());
			// create segment item
			for (int i = 0; i < count; i++) {
				
				// Enables segments 0 to count-1. For example, count 5 enables the first five
				// labels of the week array and leaves the rest disabled.
				segmentBar.enableItem(i);
			}

			// set text of segment
			segmentBar.setTextSize(13f);
			segmentBar.setTextColor(QuizActivity.this.getResources().getColor(
					R.color.deep_gray));

			// set badges
			for (int i = 0; i < count; i++) {
				// Unfinished quizzes get a badge. dismissBadge removes it once the user answers.
				if (!quizList.get(i).getStatus()) {

					segmentBar.setBadges(this, i);
				}
			}

			// The newest quiz, at the last index, is selected and shown first. The upper limit of
			// 7 matches the largest count that the scroll step below handles.
			if (count > 0 && count <= 7) {
				// set the default item
				segmentBar.setDefaultBarItem(count - 1);
				selectedItem = count - 1;
				
				//set the default screen
				if (quizList.get(count-1).getStatus() == false) {

					setupQuizOptions(quizList.get(count - 1));

				} else if (quizList.get(count-1).getStatus()== true) {

					setupQuizResult(quizList.get(count - 1));

				}
				
			}

			// set listener on segmentbar
			segmentBar
					.setOnSegmentBarChangedListener(new SegmentBar.OnSegmentBarChangedListener() {

						// Each segment click rebuilds the content area from the current finished
						// state, so a quiz answered moments ago shows its result.
						@Override
						public void onBarItemChanged(int segmentItemIndex) {
							selectedItem = segmentItemIndex;
							Log.d(TAG, "click on " + segmentItemIndex + "item");

							// setup content

							showProgress();
								if (quizList.get(segmentItemIndex).getStatus() == false) {
									setupQuizOptions(quizList.get(segmentItemIndex));
								} else {
									setupQuizResult(quizList.get(segmentItemIndex));
								}

						}
					});

			// when the count is more than 4 and at most 7, scroll to the last
			if (count > 4 && count <= 7) {
				Log.d(TAG, "run here ! scroll to");
				horizontalScrollView.postDelayed(new Runnable() {
					public void run() {
						horizontalScrollView.smoothScrollTo(
								segmentBar.getSegmentWidth() * (count - 4), 0);
					}
				}, 300);
			}
		}
	}

	/**
	 * Chooses a layout by option count. Two options come with a separate question image in slot 0,
	 * three or four options use the image buttons alone, and steps is set to the number of image
	 * slots to load.
	 */
	private void setupQuizOptions(final Quiz quizItem) {

		int size = quizItem.getOptions().size();
		Log.d(TAG, "size is " + size);
		View view = null;
		ImageButton[] options = null;

		switch (size) {

		case 2:
			view = inflator.inflate(R.layout.quiz_option_two, null);
			ImageButton quiz_image = (ImageButton) view
					.findViewById(R.id.quiz_image);
			options = new ImageButton[] { quiz_image,
					(ImageButton) view.findViewById(R.id.option_2_A),
					(ImageButton) view.findViewById(R.id.option_2_B) };
			steps = 3;
			break;
		case 3:
			view = inflator
					.inflate(R.layout.quiz_options_three, null);
			options = new ImageButton[] { 
					(ImageButton) view.findViewById(R.id.option_3_A),
					(ImageButton) view.findViewById(R.id.option_3_B),
					(ImageButton) view.findViewById(R.id.option_3_C) };
			steps = 3;
			break;
		case 4:
			view = inflator.inflate(R.layout.quiz_option_four, null);
			options = new ImageButton[] {
					(ImageButton) view.findViewById(R.id.option_A),
					(ImageButton) view.findViewById(R.id.option_B),
					(ImageButton) view.findViewById(R.id.option_C),
					(ImageButton) view.findViewById(R.id.option_D) };
			steps = 4;
			break;
		}
		// A new detector is tied to the freshly inflated view so swipes on this screen reach
		// onFling.
		detector = new GestureDetector(view.getContext(),this);
		if (options != null) {
			loadOptionImages(options, quizItem);
		}

		TextView tx_quiz_content = (TextView) view
				.findViewById(R.id.tv_quiz_content);
		tx_quiz_content.setText(quizItem.getContent());

		// Clears the previous quiz's view so the content area holds only one child.
		if (view != null) {
			if (quizOptions.getChildCount() != 0) {
				quizOptions.removeAllViews();
			}
		}
		quizOptions.addView(view);

	}

	/**
	 * Shows the option images and wires each button to check the tap against the answer. The index
	 * of the correct option is the position of the first option whose id equals the answer id.
	 */
	private void loadOptionImages(final ImageButton[] options,
			final Quiz quizItem) {
		
		
		// When steps is at least 1, the listener is told how many images to expect. Otherwise the
		// constructor without a count is used.
		if(steps>=1){
			// for imageLoadingListener
			animateFirstListener = new UMOUtil.AnimateFirstDisplayListener(this,steps);
		}else
		{
			animateFirstListener = new UMOUtil.AnimateFirstDisplayListener(this);
		}
		final int size = options.length;
		int optionNumber = 0;
		// Linear search. If no option id matches, optionNumber ends at the number of options.
		for (Option option : quizItem.getOptions()) {
			if (option.getId().equals(quizItem.getAnswer().getId())) {
				break;
			}
			optionNumber++;
		}

		// get the correct answer
		String showRight = "";
		// Turns the index into the letter shown in the wrong-answer message. For example, option
		// ids 11, 12, 13 with answer id 12 give index 1 and the optionB string. Any index above 3
		// gives the none string.
		switch (optionNumber) {
		case 0:
			showRight = getResources().getString(R.string.optionA);
			break;
		case 1:
			showRight = getResources().getString(R.string.optionB);
			break;

		case 2:
			showRight = getResources().getString(R.string.optionC);
			break;
		case 3:
			showRight = getResources().getString(R.string.optionD);
			break;
		default:
			showRight = getResources().getString(R.string.none);
			break;
		}
		final int rightAnswer = optionNumber;

		Log.d(TAG, "right number is " + rightAnswer);

		if (quizItem.getOptions().size() > 2
				&& quizItem.getOptions().size() <= 4) {

			// Button i maps directly to option i, so tapping index rightAnswer counts as correct.
			for (int i = 0; i < size; i++) {
				showImage(quizItem.getOptions().get(i).getImage(), options[i]);
				
				final int finalI = i;
				final String s = showRight;
				options[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String title;
						String content;
						if (finalI == rightAnswer) {
							Log.d(TAG, "your answer is correct!");
							title = getResources().getString(R.string.right);
							content = "恭喜您回答正确，获得积分。";
							
						} else {
							Log.d(TAG, "your answer is wrong");
							title = getResources().getString(R.string.wrong);
							content = getResources().getString(
									R.string.wrong_detail)
									+ s;
						}

						// The badge is found by the quiz's place in quizList, which matches its
						// segment index because both follow the parse order.
						segmentBar.dismissBadge(QuizActivity.this,
								quizList.indexOf(quizItem));
						showDialog(title, content, quizItem.getId(),quizItem,finalI);
					}
				});

			}

		} else if (quizItem.getOptions().size() == 2) {

			// show quiz_image
			showImage(quizItem.getContent_image(), options[0]);

			for (int i = 0; i < 2; i++) {
				showImage(quizItem.getOptions().get(i).getImage(),
						options[i + 1]);
				final int finalI = i;
				final String s = showRight;
				options[i + 1].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						String title;
						String content;
						if (finalI == rightAnswer) {
							Log.d(TAG, "your answer is correct!");
							title = getResources().getString(R.string.right);
							// The points shown come from the PointsInformation singleton, not from
							// this quiz's own points field.
							content = "恭喜您回答正确，获得 " + PointsInformation.getInstance().getQuizPoints()+ " 个积分。";
						} else {
							Log.d(TAG, "your answer is wrong");
							title = getResources().getString(R.string.wrong);
							content = getResources().getString(
									R.string.wrong_detail)
									+ s;
						}

						segmentBar.dismissBadge(QuizActivity.this,
								quizList.indexOf(quizItem));
						showDialog(title, content, quizItem.getId(),quizItem,finalI);
					}
				});
			}

		}
		
		Log.d(TAG, "out step is " + steps);

	}

	/**
	 * Replaces the content area with the answer explanation. Three- and four-option quizzes show
	 * the answer image. Two-option quizzes show the question image again.
	 */
	private void setupQuizResult(Quiz quizItem) {

		int size = quizItem.getOptions().size();
		View resultView;
		if (size == 2) {
			resultView = inflator
					.inflate(R.layout.quiz_result_two, null);

		} else {
			resultView = inflator.inflate(R.layout.quiz_result, null);

		}

		// get the result
		TextView answerContent = (TextView) resultView
				.findViewById(R.id.answer_content);
		answerContent.setTextColor(Color.WHITE);
		answerContent.setText(quizItem.getAnswer().getContent());

		// get the quiz content
		TextView quizContent = (TextView) resultView
				.findViewById(R.id.tv_quiz_content);
		quizContent.setText(quizItem.getContent());

		// get the image
		ImageButton imageButton = (ImageButton) resultView
				.findViewById(R.id.answer_image);

		if (resultView != null) {
			if (quizOptions.getChildCount() != 0) {
				quizOptions.removeAllViews();
			}
		}

		String image_url = null;
		// For any other option count image_url stays null, no image is loaded and steps is left as
		// it was.
		if (size == 3 || size == 4) {
			image_url = quizItem.getAnswer().getImage();
		} else if (size == 2) {
			image_url = quizItem.getContent_image();
		}
		
		if (image_url != null) {
			Log.d(TAG,"image url is "+image_url);
			// Only one image loads on a result screen, so the listener is told to expect one.
			steps = 1;
			animateFirstListener = new UMOUtil.AnimateFirstDisplayListener(this,steps);
			showImage(image_url, imageButton);
		}
		quizOptions.addView(resultView);

	}

	/**
	 * Sends the user's choice only while the quiz is still unfinished, then sets it finished
	 * before the dialog appears. This keeps a second tap or swipe from submitting the same quiz
	 * again.
	 */
	private void showDialog(String title, String content,String selectID, final Quiz quiz,int iUserSelected) {

		if (quiz.getStatus() == false) {
			// selectID is the quiz id, and the submitted option id is read from the tapped index
			// iUserSelected.
			Log.d(TAG, "submit by selectID" + selectID + "tmp id " + quiz.getAnswer().getId() + "user " + quiz.getOptions().get(iUserSelected).getId());
			submitResult(selectID,quiz.getOptions().get(iUserSelected).getId());
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);

		quiz.setStatus(true);
		builder.setPositiveButton(getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						Log.d(TAG, "click on ");

						quizOptions.removeAllViews();
						Log.d(TAG, "remove all views ");

						// Writes the finished quiz back at its parse position, so later segment
						// clicks and flings see it as answered.
						quizList.set(quiz.getPosition(), quiz);

						setupQuizResult(quiz);

					}
				});

		builder.create().show();

	}

	/**
	 * Stops this activity's running requests before posting. For example, quiz id "15" and option
	 * id "42" give the path /quiz/v1/submit/15/42.
	 */
	private void submitResult(String quiz_id,String selectedAnswer) {
		
		UMOHttpService.stop(this, true);
		
		String submitURL = "/quiz/v1/submit/<quizID>/<optionID>";
		submitURL = submitURL.replace("<quizID>", quiz_id);
		submitURL = submitURL.replace("<optionID>", selectedAnswer);
		
        // The reply goes to the shared handler, which matches the /quiz/v1/submit/ path and logs
        // the message.
        UMOHttpService.post(submitURL, null, jsonHttpResponseHandler);
	}

	

	// load the image use ImageLoader
	public void showImage(String url, ImageButton imageButton) {

		// The "noImage" marker set by the parser shows the placeholder at once. That counts as one
		// finished image: with more than one expected, the listener is replaced by one expecting
		// steps-1, otherwise the progress indicator is hidden here.
		if (url.equals("noImage")) {

			imageButton.setBackgroundResource(R.drawable.image_holder_xh);
			imageButton.setScaleType(ImageView.ScaleType.FIT_XY);

			if (steps >1) {
				animateFirstListener = new UMOUtil.AnimateFirstDisplayListener(this,steps - 1);
			} else {
				hideProgress();
			}
		}else if(!url.equals("noImage")){
			
			// Real URLs load asynchronously through the shared ImageLoader, with the field options
			// and the current animateFirstListener.
			imageLoader.displayImage(url, imageButton, options,
					animateFirstListener);
		}
	}

	// scroll to position with item
	private void scrollToWithItem(int index) {
		int distance = 0;
		if (index>=0 && index<4) {
			distance = 0;
		} else if (index>=4 && index <count ){
			distance = count -4;
		}

		final int finalDistance = distance;
		horizontalScrollView.postDelayed(new Runnable() {
			public void run() {
				horizontalScrollView
						.smoothScrollTo(segmentBar.getSegmentWidth() * finalDistance, 0);
			}
		}, 300);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * Touches go to the gesture detector only after an options screen has created it. Until then
	 * they are reported as not handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (detector != null) {

			return detector.onTouchEvent(event);
		}
		
		return false;
	}

	/**
	 * A fling whose start is more than FLIP_DISTANCE pixels right of its end selects the previous
	 * quiz, and one whose start is that far left selects the next. For example, with selectedItem
	 * 3 and count 5, a fling from x 100 to x 140 shows quiz 4.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if ((e1.getX() - e2.getX()) > FLIP_DISTANCE) {
			// At the first item, selectedItem 0, there is no previous quiz, so the gesture is
			// consumed without a change.
			if (selectedItem<1 || selectedItem>count) {
				return true;
			}
			Log.d(TAG, "flip left");
			segmentBar.setSelectBarItem(selectedItem-1);
			if (quizList.get(selectedItem-1).getStatus() == false) {
				setupQuizOptions(quizList.get(selectedItem-1));
			} else if (quizList.get(selectedItem-1).getStatus() == true) {
				setupQuizResult(quizList.get(selectedItem-1));
			}
			// selectedItem is decremented only after the new content is shown, because the lines
			// above read the neighbour as selectedItem-1.
			-- selectedItem;
			scrollToWithItem(selectedItem);
			return true;

		} else if ((e2.getX() - e1.getX()) > FLIP_DISTANCE) {
			// Moves forward only while a next enabled segment exists. At the last one the gesture
			// is consumed with no change.
			if (selectedItem < count-1) {
				Log.d(TAG, "flip right");
				segmentBar.setSelectBarItem(selectedItem+1);
				if (quizList.get(selectedItem+1).getStatus() == false) {
					setupQuizOptions(quizList.get(selectedItem+1));
				} else if (quizList.get(selectedItem+1).getStatus() == true) {
					setupQuizResult(quizList.get(selectedItem+1));
				}
				++ selectedItem;
				scrollToWithItem(selectedItem);
			}
			return true;
		}

		return false;
	}
	
	//hide progressbar
	public void hideProgressBar(){
		hideProgress();
	}
	
	//do error
	public void doError(String errorCode,String errorMsg){
		if(errorCode!=null){
			int error = Integer.parseInt(errorCode);
			switch (error) {
			case 21001:
				UMOUtil.showToast(R.string.user_is_not_exist);
				break;
			case 21002:
				UMOUtil.showToast(R.string.quiz_id_error);
				break;
			case 20119:
				UMOUtil.clearLoginInformation(this);
				intent.setClass(this, LoginActivity.class);
				intent.putExtra("isLogin", true);
				startActivity(intent);
				break;
			default:
				UMOUtil.showToast(R.string.unknow_quiz_error);
				break;
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Stops this activity's requests before the superclass tears it down, so no reply is
		// delivered to the destroyed activity.
		UMOHttpService.stop(this, true);
		super.onDestroy();
	}

}
