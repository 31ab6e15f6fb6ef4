/*
 * A dialog that lets the user pick one of four map types with radio buttons and hands the choice
 * to the caller. The caller supplies an OnClickButton when constructing it. When the view is made,
 * the button matching the stored type from PreferenceClass.getTypeMap() is checked. Pressing the
 * choose button parses the checked button's tag to an int, passes it to onClickPilih and closes
 * the dialog. The dialog never writes the preference itself; storing the new type is left to the
 * listener.
 */
package com.bm.surveyor.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import com.bm.surveyor.R;
import com.bm.surveyor.utils.PreferenceClass;
import com.google.android.material.radiobutton.MaterialRadioButton;

public class DialogTypeMap extends DialogFragment {


    OnClickButton listener;

    private MaterialRadioButton radioButton;
    private RadioGroup mRadioGroupTypeMap;


    private AppCompatButton mAppCompatButtonPilih;
    private MaterialRadioButton mRadioButtonNormal;
    private MaterialRadioButton mRadioButtonSatelite;
    private MaterialRadioButton mRadioButtonTerrain;
    private MaterialRadioButton mRadioButtonhybrid;

    /**
     * The listener is kept for the dialog's lifetime and is called once per press of the choose
     * button.
     */
    public DialogTypeMap(OnClickButton listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the look comes from the NewDialog style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NewDialog);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // Stored values 1 to 4 map to normal, satellite, terrain and hybrid; any other value
        // leaves every button unchecked.
        if (PreferenceClass.getTypeMap() == 1){
            mRadioButtonNormal.setChecked(true);
        }else if (PreferenceClass.getTypeMap() == 2){
            mRadioButtonSatelite.setChecked(true);
        }else if (PreferenceClass.getTypeMap() == 3){
            mRadioButtonTerrain.setChecked(true);
        }else if (PreferenceClass.getTypeMap() == 4){
            mRadioButtonhybrid.setChecked(true);
        }


    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_type_map, container, false);
    }


    private void initView(final View itemView) {

        mRadioButtonNormal = itemView.findViewById(R.id.radioButtonNormal);
        mRadioButtonSatelite = itemView.findViewById(R.id.radioButtonSatelite);
        mRadioButtonTerrain = itemView.findViewById(R.id.radioButtonTerrain);
        mRadioButtonhybrid = itemView.findViewById(R.id.radioButtonhybrid);

        mRadioGroupTypeMap = itemView.findViewById(R.id.radioGroupTypeMap);

        mAppCompatButtonPilih = itemView.findViewById(R.id.appCompatButtonPilih);
        mAppCompatButtonPilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                int selectedId = mRadioGroupTypeMap.getCheckedRadioButtonId();

                radioButton = itemView.findViewById(selectedId);

                // The selected button's tag holds the map type number
                listener.onClickPilih(Integer.parseInt(radioButton.getTag().toString()));
                // Dismissed only after the listener has run, so the caller gets the choice before
                // the dialog goes.
                dismiss();

            }
        });


    }

    /**
     * Callback for the chosen map type; the int is whatever the checked button's tag parses to.
     */
    public interface OnClickButton {
        void onClickPilih(int tag);
    }
}
