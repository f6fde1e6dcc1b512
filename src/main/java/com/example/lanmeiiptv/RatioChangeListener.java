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
		// The selected value becomes the activity's source index, and that source of the current
		// channel is played.
		this.layout.mainActivity.sourceIndex = value;
		this.layout.mainActivity.setHttpUrl(this.layout.mainActivity.channelGroups.get(this.layout.mainActivity.groupIndex).getChannels().get(this.layout.mainActivity.channelIndex).urlList.getUrl(value));
	}
}
