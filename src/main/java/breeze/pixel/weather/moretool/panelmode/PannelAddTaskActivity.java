/*
 * Lets the user type tasks into one text field and hands them back to the launching activity. Save
 * splits the text into lines and returns them as a String array under "tasks" with RESULT_OK,
 * while the back key returns RESULT_CANCELED with no data.
 */
package breeze.pixel.weather.moretool.panelmode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import breeze.pixel.weather.R;

import brz.breeze.app_utils.BActivity;

public class PannelAddTaskActivity extends BActivity {

    private EditText mEdittext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pannel_add_task);
        // Runs after setContentView so the edit field is already in the inflated layout when it is
        // looked up.
        init();
    }

    @Override
    public void init() {
        mEdittext= (EditText) find(R.id.panel_addtask_edit);
    }

    public void save(View view) {
        String saveData=mEdittext.getText().toString();
        // Empty text only shows a toast; the screen stays open and no result is set.
        if (TextUtils.isEmpty(saveData)){
            toast("请填写内容");
        }else {
            // one task per line
            String data[]=saveData.split("\n");
            // String.split keeps blank lines in the middle but drops trailing empty ones, so
            // "a\n\nb\n" yields ["a", "", "b"].
            Intent intent=new Intent();
            intent.putExtra("tasks",data);
            // The caller reads the String array under "tasks".
            setResult(RESULT_OK,intent);
            finish();
        }
    }


    @Override
    public void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is still passed to super after finishing, so other keys behave as normal.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            // Going back returns no tasks.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
