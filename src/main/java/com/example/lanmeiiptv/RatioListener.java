package com.example.lanmeiiptv;

class RatioListener implements ItemSelectedListener {

	final OptionMenuLayout menu;	

	RatioListener(OptionMenuLayout optionmenulayout) {
		super();
		menu = optionmenulayout;
	}

	@Override
	public void onItemSelected(ArrowView arrowview, int index) {
		// The index is stored first and then applied, so applyLayout uses the new value.
		menu.mainActivity.setRatio(index);
		menu.mainActivity.applyLayout();		
	}

	
}
