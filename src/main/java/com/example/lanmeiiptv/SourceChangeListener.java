package com.example.lanmeiiptv;

class SourceChangeListener implements ItemSelectedListener {
	final OptionMenuLayout layout ;

	SourceChangeListener(OptionMenuLayout optionMenuLayout) {
		this.layout = optionMenuLayout;
	}

	@Override
	public void onItemSelected(ArrowView view, int value)
	{
		System.out.println("onRatioView = " + value);
		// The selected value becomes the activity's source index, and that source of the current
		// channel is played.
		this.layout.mainActivity.sourceIndex = value;
		// The channel is looked up through groupIndex and channelIndex, so these must already
		// point at the channel being played, and value must index its urlList.
		this.layout.mainActivity.setHttpUrl(this.layout.mainActivity.channelGroups.get(this.layout.mainActivity.groupIndex).getChannels().get(this.layout.mainActivity.channelIndex).urlList.getUrl(value));
	}
}
