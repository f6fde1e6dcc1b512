package com.example.lanmeiiptv;

class RatioChangeListener implements ItemSelectedListener {
	final OptionMenuLayout layout ;

	RatioChangeListener(OptionMenuLayout optionMenuLayout) {
		this.layout = optionMenuLayout;
	}

	@Override
	public void onItemSelected(ArrowView view, int value)
	{
		System.out.println("onRatioView = " + value);
		// The selected value becomes the activity's source index before message 2 is sent, so the
		// handler reads the new index.
		this.layout.mainActivity.sourceIndex = value;
		this.layout.mainActivity.sendMessage(2);
	}
}
