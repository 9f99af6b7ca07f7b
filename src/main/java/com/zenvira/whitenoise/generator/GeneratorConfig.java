/*
 * Mutable value object for one generation request. It carries the output location, audio format,
 * noise and tone parameters and display details, and it also holds the resulting scene and error
 * code that the fragment reads in onGenerationEnd. The constructor sets most fields to zero,
 * false, null or empty strings. The host activity derives the output file from directory, file
 * name and ".wnd".
 */
package com.zenvira.whitenoise.generator;

import android.graphics.ColorFilter;

import com.zenvira.whitenoise.common.SoundScene;

public class GeneratorConfig {
	/**
	 * Fixed at construction; getTypeName reads 0 as noise, 1 as binaural and 2 as tone.
	 */
	private int type;
	private boolean preview;
	private String directory;
	private String fileName;
	private ColorFilter colorFilter;
	private int tintColor;
	private int bufferSize;	
	private float volume;
	private int duration;
	private int repeatCount;
	private int channelCount;
	private int sampleRate;
	private boolean autoPlay;
	private String tipText;
	private SoundScene scene;
	/**
	 * Read by the fragment as success when 0; any other value leads to its error dialog.
	 */
	private int errorCode;
	private float gain;
	private int lowPass;
	private int highPass;
	private int tone;
	private int beat;
	/**
	 * Not set in the constructor, so it starts null, unlike tipText, which starts empty.
	 */
	private String imageName;
	
	public GeneratorConfig(int type){
		this.type = type;
		preview = false;
		// Both start empty; createSettings fills the directory and, for previews only, the file
		// name.
		directory = "";
		fileName = "";
		colorFilter = null;
		volume = 0.0f;
		duration = 0;
		repeatCount = 0;
		channelCount = 0;
		sampleRate = 0;		
		autoPlay = false;
		tipText = "";
		scene = null;
		errorCode = 0;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		// Any type outside 0..2 reports "unknown".
		String name="unknown";
		switch (getType()) {
		case 0:
			name="noise";
			break;
		case 1:
			name="binaural";
			break;
			case 2:
				name="tone";
				break;
            default:
                break;
		}
		return name;
	}

    public void setTipText(String tipText) {
		this.tipText = tipText;
	}

	public String getTipText() {
		return tipText;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getDirectory() {
		return directory;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setColorFilter(ColorFilter colorFilter) {
		this.colorFilter = colorFilter;
	}

	public ColorFilter getColorFilter() {
		return colorFilter;
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
	}

	public int getTintColor() {
		return tintColor;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleRate() {
		return sampleRate;
	}
	
	public void setAutoPlay(boolean play){
		this.autoPlay = play;
	}
	
	public boolean isAutoPlay(){
		return this.autoPlay;
	}
	
	public void setScene(SoundScene scene){
		this.scene = scene;
	}
	
	public SoundScene getScene(){
		return this.scene;
	}

	public void setErrorCode(int code){
		errorCode=code;
	}
	
	public int getErrorCode(){
		return this.errorCode;
	}

	/**
	 * Noise colour as a spectral slope in dB per octave (-6 brown .. 0 white .. 6 violet).
	 */
	public void setGain(float gain){
		this.gain = gain;
	}

	public float getGain(){
		return gain;
	}

	/**
	 * Low cut in Hz: the noise is high-passed here.
	 */
	public void setLowPass(int lowPass){
		this.lowPass = lowPass;
	}

	public int getLowPass(){
		return lowPass;
	}

	/**
	 * High cut in Hz: the noise is low-passed here.
	 */
	public void setHighPass(int highPass){
		this.highPass = highPass;
	}

	public int getHighPass(){
		return highPass;
	}

	public void setTone(int tone){
		this.tone = tone;
	}

	public int getTone(){
		return tone;
	}

	public void setBeat(int beat){
		this.beat = beat;
	}

	public int getBeat(){
		return beat;
	}

	public boolean isStereo(){
		// Only exactly two channels counts as stereo; the default of 0 reads as not stereo.
		return channelCount == 2;
	}

	public void setImageName(String imageName){
		this.imageName = imageName;
	}

	public String getImageName(){
		return imageName;
	}
}
