/*
 * Renders exam options as right or wrong after answering, and turns question text with bracketed
 * image markers such as [a.png] into inline images. Views are marked by setting a right or wrong
 * background and answer_right/answer_error icons, and R.id.tag_second records the result (true for
 * right, false for wrong). setEnableOption uses that tag later so it does not overwrite marked
 * options. For image text, setImageText splits the text around the markers, loads each picture
 * from the memory cache or the image directory, and otherwise calls downloadImage, whose handler
 * saves the file and calls setImageText again.
 */
package com.fenvatec.ksbao.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvatec.android_code_kjds.R;
import com.fenvatec.ksbao.AppContext;
import com.fenvatec.ksbao.AppManager;
import com.fenvatec.ksbao.bean.ExamPaper;
import com.fenvatec.ksbao.bean.TestKind;
import com.fenvatec.ksbao.bean.Topic;
import com.fenvatec.ksbao.service.http.HttpFactory;
import com.fenvatec.ksbao.ui.UITestPager;
import com.fenvatec.ksbao.ui.adapter.TestPagerAdapter;
import com.fenvatec.ksbao.util.DiskCacheUtil;
import com.fenvatec.ksbao.util.FileUtils;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamHelper {
    /**
     * Also used as the log tag by ImageDownloadHandler.
     */
    public final static String TAG = ExamHelper.class.getName();

    /**
     * Each option's tag holds its letter, and a letter found anywhere in answer marks that option
     * right, so answer "AC" marks both A and C; a checked CompoundButton whose letter is absent is
     * marked wrong. Unchecked wrong options are left unchanged.
     */
    public static void showRight(final TextView[] arrayChoose, String answer) {
        if (answer == null || answer.equals("")) {
            return;
        }
        for (TextView cb : arrayChoose) {
            if (answer.contains(cb.getTag().toString())) {
                cb.setTag(R.id.tag_second, true);
                cb.setBackgroundColor(Color.parseColor("#c6e4aa"));
                Drawable right = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_right);
                right.setBounds(0, 0, 30, 30);
                cb.setCompoundDrawables(null, null, right, null);
                // This call replaces the 30x30 drawable set just before it, so the icon ends up at
                // its intrinsic size.
                cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.answer_right, 0);
            } else {
                if (cb instanceof CompoundButton) {
                    if (((CompoundButton) cb).isChecked()) {
                        // 标记答案错误
                        cb.setTag(R.id.tag_second, false);
                        cb.setBackgroundColor(Color.parseColor("#f0bcbc"));
                        Drawable error = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_error);
                        error.setBounds(0, 0, 30, 30);
                        cb.setCompoundDrawables(null, null, error, null);
                        cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.answer_error, 0);
                    }
                }
            }
        }
    }
    
    /**
     * arrayChoose holds the chosen buttons, arrayAllChoose every option, and right_index the
     * position of the correct one inside arrayAllChoose. Every option's highlight is cleared
     * first; a chosen button equal to answer (ignoring case) is marked right, and otherwise the
     * correct option is marked right and the chosen one wrong.
     */
    public static void showRadioButtonRight(final RadioButton[] arrayChoose,final RadioButton[] arrayAllChoose, String answer, int right_index) {
        if (answer == null || answer.equals("")) {
            return;
        }

        // 清除所有选项的背景和图标
        int ind=0;
        for (RadioButton cb : arrayAllChoose) {
            RadioGroup rg=(RadioGroup)(cb.getParent());
            // Takes the ind-th child of the option's parent group, so with all options in one
            // group each child is cleared once, in order.
            View rb=rg.getChildAt(ind);
            rb.setBackgroundDrawable(null);
            cb.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            ind++;
        }
        

        for (RadioButton cb : arrayChoose) {
            if (answer.equalsIgnoreCase(cb.getTag().toString())) {
                cb.setBackgroundColor(Color.parseColor("#c6e4aa"));
                cb.setTag(R.id.tag_second, true);
                cb.setBackgroundColor(Color.parseColor("#c6e4aa"));
                Drawable right = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_right);
                right.setBounds(0, 0, 30, 30);
                cb.setCompoundDrawables(null, null, right, null);
                cb.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.answer_right,0);
            } else {
                arrayAllChoose[right_index].setTag(R.id.tag_second, true);
                arrayAllChoose[right_index].setBackgroundColor(Color.parseColor("#c6e4aa"));
                Drawable right = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_right);
                right.setBounds(0, 0, 30, 30);
                arrayAllChoose[right_index].setCompoundDrawables(null, null, right, null);
                arrayAllChoose[right_index].setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.answer_right,0);
                cb.setBackgroundColor(Color.parseColor("#f0bcbc"));
                cb.setTag(R.id.tag_second, false);
                Drawable error = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_error);
                error.setBounds(0, 0, 30, 30);
                cb.setCompoundDrawables(null, null, error, null);
                cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.answer_error, 0);
            }
        }
    }

    public static void showCheckBoxRight(final List<CheckBox> arrayChoose,final CheckBox[] arrayAllChoose, String answer) {
        
        if (answer == null || answer.equals("")) {
            return;
        }
        
        // Converts each answer letter to an option index through TestPagerAdapter.getSelect_Index.
        List<Integer> answer_array = new ArrayList<Integer>();
        for(int i=0;i<answer.toCharArray().length;i++){
            answer_array.add(TestPagerAdapter.getSelect_Index(String.valueOf(answer.toCharArray()[i])));
        }
        
        // Clears every option before marking, so an earlier highlight does not stay on a box.
        for (CheckBox  cb : arrayAllChoose){
            cb.setBackgroundDrawable(null);
            cb.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        
        // 标记正确答案
        for (int i=0;i<answer_array.size();i++){
            // Each letter of answer becomes an index here, so answer "AC" highlights two entries
            // of arrayAllChoose; an index outside the array throws.
            arrayAllChoose[answer_array.get(i)].setTag(R.id.tag_second, true);
            arrayAllChoose[answer_array.get(i)].setBackgroundColor(Color.parseColor("#c6e4aa"));
            Drawable right = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_right);
            right.setBounds(0, 0, 30, 30);
            arrayAllChoose[answer_array.get(i)].setCompoundDrawables(null, null, right, null);
            arrayAllChoose[answer_array.get(i)].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.answer_right, 0);
            TestPagerAdapter.changeSpace(arrayAllChoose);
        }

        // Chosen boxes whose letter is in answer get the green square button; the others get the
        // red square button plus the wrong background, tag and icon.
        for (CheckBox cb : arrayChoose) {
            if (answer.contains(cb.getTag().toString())) {
                cb.setButtonDrawable(TestPagerAdapter.green_item_square[TestPagerAdapter.getSelect_Index(cb.getTag().toString())]);
                TestPagerAdapter.changeSpace(arrayAllChoose);
            } else {
                cb.setButtonDrawable(TestPagerAdapter.red_item_square[TestPagerAdapter.getSelect_Index(cb.getTag().toString())]);
                cb.setBackgroundColor(Color.parseColor("#f0bcbc"));
                cb.setTag(R.id.tag_second, false);
                Drawable error = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_error);
                error.setBounds(0, 0, 30, 30);
                cb.setCompoundDrawables(null, null, error, null);
                cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.answer_error, 0);
                TestPagerAdapter.changeSpace(arrayAllChoose);
            }
        }
    }

    /**
     * Returns each option to the unanswered look: the configured font color, a plain background,
     * no icon and MATCH_PARENT layout params.
     */
    public static void resetColor(TextView[] options) {
        for (TextView option : options) {
            String fontColor= AppContext.getAppContext().getProperty("font_color");
            
            // Without a saved font_color property this default signed decimal color value is used.
            if(fontColor==null)
                fontColor="-16777216";
            // The property is stored as a signed decimal string; parsing with BigInteger and
            // narrowing to int gives the ARGB value setTextColor expects.
            BigInteger color_no_trace = new BigInteger(fontColor); // 不选中字体颜色
            option.setTextColor((int) color_no_trace.longValue());
            option.setBackgroundColor(Color.parseColor("#FCFCFC"));
            option.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.MATCH_PARENT);
            option.setLayoutParams(params);
        }
    }

    /**
     * Each non-empty entry must be a decimal id; a non-numeric one makes parseInt throw. Example:
     * {"", "12", "7"} with tid 7 skips the empty entry, fails on 12, matches 7 and returns true.
     */
    public static boolean containsFavId(String[] allFav, int tid) {
        boolean found = false;
        for (int i = 0; i < allFav.length; i++) {
            // Null, empty and literal "null" entries are skipped, so gaps in the list never reach
            // parseInt.
            if (allFav[i] == null || allFav[i].equals("") || allFav[i] == "" || allFav[i].equals("null")) {
                continue;
            }
            if (Integer.parseInt(allFav[i]) == tid) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Walks the first topicNum topics of paper, so topicNum must not exceed the size of its topic
     * list. Their viewMap views are always shown when disabling; when enabling, a view is shown
     * only if its topic has a replay, and hidden otherwise.
     */
    public static void setEnableOption(boolean isEnable, int topicNum, ExamPaper paper, Map<Topic, View> viewMap,
            List<View> viewOption) {
        for (int i = 0; i < topicNum; i++) {
            Topic topic = paper.getTopicList().get(i);
            View view = viewMap.get(topic);
            if (view != null) {
                if (isEnable) {
                    if (topic.getReplay() != null) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        for (View v : viewOption) {
            v.setEnabled(isEnable);
            // Both halves together are true whenever tag_second holds a Boolean, so any option
            // already marked right or wrong keeps its look, and only its enabled state changes.
            if (((v.getTag(R.id.tag_second) != null) && (Boolean) v.getTag(R.id.tag_second))
                    || ((v.getTag(R.id.tag_second) != null) && !(Boolean) v.getTag(R.id.tag_second))) {
                continue;
            }
            // Enabling returns unmarked options to the default font color with no icon and
            // unchecks CompoundButtons.
            if (isEnable) {
                if (v instanceof TextView) {
                    String fontColor= AppContext.getAppContext().getProperty("font_color");
                    if(fontColor==null)
                        fontColor="-16777216";
                    BigInteger color_no_trace = new BigInteger(fontColor);// 不选中字体颜色
                    ((TextView) v).setTextColor((int) color_no_trace.longValue());
                    ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (v instanceof CompoundButton) {
                    ((CompoundButton) v).setChecked(false);
                }
            } else {
                // Disabling marks as right each option whose tag_first is true, so the correct
                // answer is shown even if it was not chosen.
                if ((v.getTag(R.id.tag_first) != null) && (Boolean) v.getTag(R.id.tag_first)) {
                    if (v instanceof TextView) {
                        v.setTag(R.id.tag_second, true);
                        v.setBackgroundColor(Color.parseColor("#c6e4aa"));
                        Drawable right = AppContext.getAppContext().getResources().getDrawable(R.drawable.answer_right);
                        right.setBounds(0, 0, 30, 30);
                        ((TextView) v).setCompoundDrawables(null, null, right, null);
                        ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.answer_right,0);
                    }
                }
            }
        }
    }

    // 设置标签中的图片
    @SuppressWarnings(value = { "deprecation" })
    public static void setImageText(final Context context, final TextView view, final boolean isZoom) {
        // Only String or SpannableStringBuilder text is processed; other CharSequence types leave
        // the view unchanged.
        String html = null;
        if (view.getText() instanceof SpannableStringBuilder) {
            html = view.getText().toString();
        } else if (view.getText() instanceof String) {
            html = (String) view.getText();
        } else {
            return;
        }
        setImageText(context, view, html, isZoom);
    }

    /**
     * Rebuilds the view's text from html, putting an image span where each [name.ext] marker was.
     * Example: "see [a.png] here" becomes the pieces "see ", marker, " here", and the marker is
     * drawn through imgGetter for "a.png". Text with no markers gives no pieces, so the view is
     * neither cleared nor changed.
     */
    public static void setImageText(final Context context, final TextView view, final String html, final boolean isZoom) {
        // 处理带图片[]的情况
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // source is the marker name without brackets, so the file is looked up directly
                // under the image directory.
                String path = AppContext.getAppContext().getDBImagePath() + source;
                Drawable drawable = (Drawable) AppContext.getAppContext().getMemCache(source);
                Log.i("Load Image", "getDrawable: " + path);
                // On a cache miss the file is decoded and the result stored under the same name,
                // so the next redraw skips the disk.
                if (drawable == null) {
                    // 若内存中没有则到从文件流中读取
                    drawable = Drawable.createFromPath(path);
                    AppContext.getAppContext().setMemCache(source, drawable, false);
                    Log.i("Load Image", "放入缓存 Drawable: " + path);
                }
                // No file on disk: a download is started and a placeholder is drawn; after the
                // download, setImageText runs again and this path finds the file.
                if (drawable == null) {
                    ExamHelper.downloadImage(source, view, html, isZoom);
                    return AppManager.getAppManager().currentActivity().getResources()
                            .getDrawable(R.drawable.failed2load);
                } else {
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    DisplayMetrics dm = new DisplayMetrics();
                    AppManager.getAppManager().getFirstActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int w_screen = dm.widthPixels;
                    int h_screen = dm.heightPixels;
                    // An image larger than the screen in either dimension is shrunk to 90% of the
                    // screen width, keeping the aspect ratio. Example: 2000x1000 on a
                    // 1080-pixel-wide screen gives 972x486.
                    if (width > w_screen || height > h_screen) {
                        // 超出屏幕时按屏幕宽度的90%等比缩放
                        int new_width = (int) (w_screen * 0.9);
                        height = new_width * height / width;
                        width = new_width;
                        // In every size branch isZoom installs LinkMovementMethod so the spans can
                        // receive taps.
                        if (isZoom) {
                            view.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    } else {
                        // An image shorter than one line is enlarged to the line height, keeping
                        // the ratio. Example: 20x10 with line height 40 gives 80x40.
                        if (height < view.getLineHeight()) {
                            // 图片低于行高时放大到一行的高度
                            width = width * view.getLineHeight() / height;
                            height = view.getLineHeight();
                            if (isZoom) {
                                view.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        } else {
                            if (isZoom) {
                                view.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        }
                    }
                    // Html.fromHtml draws the drawable at these bounds, so they set the image's
                    // size on screen.
                    drawable.setBounds(0, 0, width, height);
                }
                return drawable;
            }
        };
        // Marker names are collected in order of appearance, which is the order the markers are
        // consumed below.
        ArrayList<String> imgNameList = getAllImageName(html); // 获取所有图片名字[]
        // Each marker is replaced by the single character ♂, which split needs because it steps
        // over one character after each match.
        String replaced = replace(html, imgNameList, "♂");
        ArrayList<String> temp = split(replaced, "♂");

        // Clears the old text only when there is something to append.
        if (temp.size() > 0)
            view.setText("");

        int index = 0;
        // Marker pieces are counted by index, so the n-th ♂ gets the n-th image name.
        for (String ret : temp) {
            if (!ret.equals("♂"))
                view.append(ret);
            else {
                // Each image is its own fromHtml span, with MTagHandler given the same image name.
                view.append(Html.fromHtml("<img src='" + imgNameList.get(index) + "' alt='123'/>", imgGetter,
                        new MTagHandler(context, imgNameList.get(index))));
                index++;
            }
        }
    }

    /**
     * Matches "[" plus the shortest run of non-space characters, then a dot, one of five image
     * extensions and "]", e.g. "[fig1.JPG]".
     */
    static String patternString = "\\[{1}(\\S)*?\\.(gif|jpg|jpeg|png|bmp)\\]{1}";
    // 匹配形如[xxx.jpg]的图片标记，忽略大小写
    static private Pattern imagePattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);

    /**
     * 获得当前字符串中的所有图片名称
     */
    public static ArrayList<String> getAllImageName(String input) {
        ArrayList<String> result = new ArrayList<String>();
        Matcher matcher = imagePattern.matcher(input);
        while (matcher.find()) {
            // Strips the brackets and lowercases the extension, so "[fig1.JPG]" yields "fig1.jpg".
            String temp = matcher.group().replace("[", "").replace("]", "");
            result.add(replaceImgSuffix(temp));
        }
        return result;
    }

    /**
     * 将所有图片的后缀大写改为小写
     */
    public static String replaceImgSuffix(String input) {
        // Replaces these upper-case strings anywhere in the input, not only at the end; mixed case
        // such as "Png" is left as it is.
        return input.replace("JPG", "jpg").replace("PNG", "png").replace("GIF", "gif").replace("JPEG", "jpeg")
                .replace("BMP", "bmp");
    }

    /**
     * 将input字符串中带有替换图片的地方替换为新的String
     *
     * @param input
     *            需要替换的字符串
     * @param contain
     *            替换哪些图片
     * @param replace
     *            用什么字符串代替
     * @return
     */
    public static String replace(String input, ArrayList<String> contain, String replace) {
        // The input is normalized the same way as the names from getAllImageName, so "[fig1.JPG]"
        // becomes "[fig1.jpg]" and matches the key "fig1.jpg".
        String temp = replaceImgSuffix(input);
        for (String key : contain) {
            temp = temp.replace("[" + key + "]", replace);
        }
        return temp;
    }

    /**
     * 分隔input字符串
     *
     * @param input
     *            需要分割的字符串
     * @param del
     *            用来分割的字符串
     * @return
     */
    public static ArrayList<String> split(String input, String del) {
        ArrayList<String> result = new ArrayList<String>();
        // Emits the text before each delimiter, then the delimiter, and the remaining tail once no
        // delimiter is left. "a♂b♂c" gives [a, ♂, b, ♂, c]; "♂" gives ["", ♂, ""]; input without
        // del gives an empty list. Advancing by pos + 1 assumes del is one character.
        while (input.indexOf(del) != -1) {
            int pos = input.indexOf(del);
            result.add(input.substring(0, pos));
            result.add(del);
            input = input.substring(pos + 1);
            if (input.indexOf(del) == -1)
                result.add(input);
        }
        return result;
    }

    /**
     * 已发起下载的图片地址
     * **/
    private static HashSet<String> downSet = new HashSet<String>();

    /**
     * 下载图片
     *
     * @param imgName
     * @param textView
     * @param html
     * @param isZoom
     */
    public static void downloadImage(String imgName, TextView textView, String html, boolean isZoom) {
        AppContext ac = AppContext.getAppContext();
        // The URL comes from the get_online_image string resource, formatted with the current
        // subject name and the image name.
        String url = ac.getString(R.string.get_online_image, ac.getSession().getSubject().getSubname(), imgName);
        // getDrawable runs on every redraw, so each URL is handled only once; the shown code never
        // removes entries from downSet.
        if (downSet.contains(url)) {
            return;
        }
        downSet.add(url);
        File file = FileUtils.buildFile(ac.getDBImagePath() + imgName, false);
        // If the file is already on disk, the text is simply rendered again with the UITestPager
        // activity as context.
        if (file.exists()) {
            setImageText(AppManager.getAppManager().getActivity(UITestPager.class), textView, html, isZoom);
        } else {
            Log.i(TAG, "下载图片：" + url);
            try {
                HttpFactory.getAsyncHttpClientWithCookie(ac)
                        .get(url, new ImageDownloadHandler(file, textView, html, isZoom));
            } catch (Exception e) {
                Log.e(TAG, "下载图片异常", e);
            }
        }
    }

    /**
     * The EditText is passed to listener as the clicked View, so the listener reads the number
     * from it; cancel just closes the dialog.
     */
    public static void showEditTextDialog(final Context context, final String title, final View.OnClickListener listener) {
        final EditText et = new EditText(context);
        et.setPadding(10, 5, 10, 5);
        // Limits the keyboard and input to digits.
        et.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(et);
        builder.setTitle(title);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onClick(et);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 展示历史记录对话框
     *
     * @param app
     * @param activity
     * @param listener
     * @param testKinds
     */
    public static boolean showHistory(final AppContext app, final Activity activity,
            final DialogInterface.OnClickListener listener, TestKind... testKinds) {
        // The saved unfinished paper is stored per subject under "<subname>_examHistory".
        final String dir_examHistory = app.getSession().getSubject().getSubname() + "_examHistory";
        if (DiskCacheUtil.hasCacheFile(app, dir_examHistory, true)) {
            final ExamPaper historyExam = (ExamPaper) DiskCacheUtil.readCache(app, dir_examHistory, true);

            // 历史试卷是否属于给定的模式
            boolean matched = false;

            // The saved paper is offered only if its test kind equals the value of one of
            // testKinds; with no kinds given, or no readable paper, nothing matches and false is
            // returned.
            for (TestKind testKind : testKinds) {
                if (historyExam != null && historyExam.getTestKind() == testKind.getValue()) {
                    matched = true;
                }
            }
            if (!matched) {
                return false;
            }
            // Confirming restores the saved paper through RestorePaperClickListener; cancelling
            // gives the cache key and listener to ClearCacheClickListener.
            AlertDialog.Builder ab = new AlertDialog.Builder(activity);
            ab.setTitle(R.string.alert_title);
            ab.setMessage("是否恢复到您上次未完成的练习？");
            // 设置当前试卷
            ab.setPositiveButton(R.string.sure, new RestorePaperClickListener(activity, app, historyExam));
            // 用户不想再次恢复，要清空缓存
            ab.setNegativeButton(R.string.cancel, new ClearCacheClickListener(app, dir_examHistory, listener));
            ab.show();
            // True means the dialog is showing and the choice is handled by the dialog's
            // listeners.
            return true;
        }
        return false;
    }
}
