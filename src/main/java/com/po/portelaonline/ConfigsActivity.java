/*
 * Shows the notification, radio and contact preferences held by Configs and writes each change
 * back at once. The one Configs instance is loaded in onCreate, and its values set the checkboxes
 * and the radio group. Every listener changes one property on that shared instance and then calls
 * save. The widgets get their starting states before the listeners are attached, so restoring the
 * saved values triggers no writes.
 */
package com.po.portelaonline;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.po.portelaonline.classes.Configs;

public class ConfigsActivity extends Activity {
	/**
	 * One instance shared by every listener in onCreate.
	 */
	Configs c;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configs);
		
		setTitle("Portela Online - Configurações");
		this.c = new Configs(getApplicationContext());
		
		((CheckBox)findViewById(R.id.cbRespostaBencao)).setChecked(c.isAvisarBencao());
		((CheckBox)findViewById(R.id.cbNoticiasPublicadas)).setChecked(c.isAvisarNoticias());
		((CheckBox)findViewById(R.id.cbCoberturas)).setChecked(c.isAvisarCoberturas());
		((CheckBox)findViewById(R.id.cbJanela)).setChecked(c.isAvisarJanela());
		((CheckBox)findViewById(R.id.cbRadio)).setChecked(c.isTocarRadio());
		
		RadioGroup rg = (RadioGroup)findViewById(R.id.rgFContato);
		// The contact preference is stored as a child index in the group. getChildAt expects a
		// value from 0 to the child count minus one, and it expects that child to be a
		// RadioButton.
		RadioButton r = (RadioButton)rg.getChildAt(c.getfContato());
		r.setChecked(true);
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Turns the checked view id back into a child index: checking the third button
				// stores 2, the same index getChildAt uses on load.
				int radioButtonID = group.getCheckedRadioButtonId();
				View radioButton = group.findViewById(radioButtonID);
				int index = group.indexOfChild(radioButton);
				
				c.setfContato(index);
				c.save();
			}
		});
		
		// Click listeners fire only on user taps, not on the setChecked calls above, so restoring
		// the states saves nothing.
		findViewById(R.id.cbRadio).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.setTocarRadio(((CheckBox)v).isChecked());
				c.save();
			}
		});
		
		findViewById(R.id.cbNoticiasPublicadas).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.setAvisarNoticias(((CheckBox)v).isChecked());
				c.save();
			}
		});
		findViewById(R.id.cbNoticiasPublicadas).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.setAvisarNoticias(((CheckBox)v).isChecked());
				c.save();
			}
		});
		findViewById(R.id.cbCoberturas).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.setAvisarCoberturas(((CheckBox)v).isChecked());
				c.save();
			}
		});
		findViewById(R.id.cbJanela).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.setAvisarJanela(((CheckBox)v).isChecked());
				c.save();
			}
		});
		findViewById(R.id.cbRespostaBencao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				c.setAvisarBencao(((CheckBox)v).isChecked());
				c.save();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates no menu items.
		return true;
	}
	
}
