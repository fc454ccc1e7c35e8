/*
 * Base for the speaking-question analysis views. The constructor inflates the subclass layout and
 * then binds its annotated fields, and detaching from the window unbinds them. Subclasses fill
 * their content through setData.
 */
package com.cyvorio.teacher.modules.homework.exam.widget.speak;

import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.homework.exam.data.QuestionInfo;

public abstract class ExamAnalyzeSpeakBaseView extends LinearLayout {

	public BaseUIFragment fragment;
    public boolean fromOneStudent;
	public String examType;

	public ExamAnalyzeSpeakBaseView(BaseUIFragment fragment) {
		super(fragment.getContext());
		this.fragment = fragment;
		// The layout must be inflated before binding, or the required view lookups find nothing
		// and fail.
		inflateLayout();
		ButterKnife.bind(this);
	}

    public void setFromOneStudent(boolean fromOneStudent){
        this.fromOneStudent = fromOneStudent;
    }

	public void setExamType(String type) {
		this.examType = type;
	}
	
	public abstract void inflateLayout();
	
	public abstract void setData(QuestionInfo question);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }

}
