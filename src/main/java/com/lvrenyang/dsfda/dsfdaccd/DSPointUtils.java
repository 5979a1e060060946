/*
 * Finds rises and falls in a series of y values sampled at integer x. slops_of_series_y turns the
 * series into first differences, and the crest and trough finders scan those differences for a run
 * that starts rising (or falling) and later turns the other way, giving index ranges.
 * find_crests_by_slops and find_troughs_by_slops repeat that scan across a window, resuming past
 * each range found. A crest list can then be thinned by dropping its narrowest crest, or the one
 * with least area above the chord joining its ends, measured on the original series.
 */
package com.lvrenyang.dsfda.dsfdaccd;

import java.util.ArrayList;
import java.util.List;

public class DSPointUtils {

	//两点间的距离
	public static double distance_of_two_point(double x1,double y1,double x2,double y2)
	{
	    // Straight-line distance; (0,0) and (3,4) give 5.
	    return Math.sqrt(Math.pow((x1 - x2),2) + Math.pow((y1 - y2),2));
	}

	//两点线性方程公式
	public static final class linear_equation {
	    /**
	     * Holds the line y = c0 + c1*x, with c0 the intercept and c1 the slope.
	     */
	    public linear_equation(double _c0,double _c1){
	        c0=_c0;c1=_c1;
	    }
	    public double c0,c1;
	}

	/**
	 * A vertical pair (x1 == x2) has no slope, so null is returned. For (1,3) and (3,7): c1 = 4/2
	 * = 2, c0 = 3 - 1*2 = 1.
	 */
	public static linear_equation linear_equation_by_two_point(double x1,double y1,double x2,double y2){
	    if ( x1 != x2 ){
	        double c1 = (y1 - y2) / (x1 - x2);
	        return new linear_equation(y1 - x1 * c1, c1);
	    }
	    else {
	        return null;
	    }
	}

	//一列数的斜率
	public static double[] slops_of_series_y(double[] arg_original_series_y){
	    // Entry i is y[i+1] - y[i], so the result is one shorter than the input; fewer than two
	    // values give null. [1,4,2] gives [3,-2].
	    if (arg_original_series_y.length > 1){
	        int head_tail=0;
	        double[] result=new double[arg_original_series_y.length - 1];
	        for (int i = 0; i < arg_original_series_y.length-1; i++) {
	        	head_tail=i+1;
	        	result[i]=arg_original_series_y[head_tail] - arg_original_series_y[i];
			}
	        return result;
	    }
	    else {
	        return null;
	    }
	}

	//寻找正斜率
	public static int find_plus_slop_in_slops(double[] arg_series_slops,int search_from,int search_to){
	    int current = -1;
	    // Returns the first index in [search_from, search_to) whose value is positive, or -1.
	    // Indices outside the array are skipped, so loose bounds are tolerated; break skips the
	    // increment that resets current, so a found index survives.
	    for ( int i = search_from; i < search_to; i++,current=-1 )
	    {
	        if (i >= 0 && i < arg_series_slops.length && arg_series_slops[i] > 0 ){
	        	current = i;
	            break;
	        }
	    }
	        
	    if ( current < 0 ) return -1;
	    return current;
	}

	/**
	 * Mirror of the search above, for the first negative value.
	 */
	public static int find_minus_slop_in_slops(double[] arg_series_slops,int search_from,int search_to){
	    int current = -1;
	    for ( int i = search_from; i < search_to; i++,current=-1 )
	    {
	        if (i >= 0 && i < arg_series_slops.length && arg_series_slops[i] < 0 ){
	        	current = i;
	            break;
	        }
	    }
	     
	    if ( current < 0 ) return -1;
	    return current;
	}

	/**
	 * Indices into the slope array: start_x is the first rising step, end_x the last falling step
	 * before the slopes climb again.
	 */
	public static final class crest_range{
	    public int start_x;
	    public int end_x;
	    public crest_range(int sx, int ex){
	        start_x=sx;
	        end_x=ex;
	    }
	}

	public static crest_range find_crest_by_slops(double[] arg_series_slops,int search_from_x,int search_to_x){
	    int end_x = -1;
	    int	crest_slops_from_x = -1;
	    int current_x = -1;
	    for ( int i = search_from_x; i < search_to_x; i++,current_x=-1 )
	    {
	        if ( i >= 0 && i < arg_series_slops.length && arg_series_slops[i]>0 ){
	        	current_x = i;
	            break;
	        }	    
	    }
	    if ( current_x < 0 )
	        return null;

	    // Scans on from the step after the first rise until a slope exceeds the one before it;
	    // each negative slope met before that becomes end_x. Slopes [2,1,-1,-3,0]: i=1 is neither;
	    // i=2 and i=3 set end_x to 2 then 3; i=4 rises and stops, giving (0,3). With no fall
	    // before the stop, null is returned.
	    crest_slops_from_x = current_x;
	    for ( int i = crest_slops_from_x + 1; i < search_to_x;){
	        int next = i + 1;
	
	        if ( i >= 0 && i < arg_series_slops.length ){
	            if ( arg_series_slops[i] > arg_series_slops[i - 1] ){
	                break;//无视凹谷
	            }else if ( arg_series_slops[i] < 0 ){
	            	end_x = i;
	            }
	        }
	        i=next;
	    }
	    if ( end_x  < 0) return null;
	    return new crest_range(crest_slops_from_x, end_x);
	}

	/**
	 * Mirror of find_crest_by_slops: starts at the first falling step, stops when a slope drops
	 * below the one before it, and end_x is the last rising step seen.
	 */
	public static trough_range find_trough_by_slops(double[] arg_series_slops,int search_from_x,int search_to_x){
	    int end_x = -1;
	    int	trough_slops_from_x = -1;
	    int current_x = -1;
	    for ( int i = search_from_x; i < search_to_x; i++,current_x=-1 )
	    {
	        if ( i >=0&&i<arg_series_slops.length&&arg_series_slops[i] < 0 ){
	        	current_x = i;
	            break;
	        }	    
	    }

	    if ( current_x < 0 )
	        return null;
	    trough_slops_from_x = current_x;
	    for ( int i = trough_slops_from_x + 1; i < search_to_x;){
	        int next = i + 1;
	
	        if ( i >= 0 && i < arg_series_slops.length ){
	            if ( arg_series_slops[i] < arg_series_slops[i - 1] ){
	                break;
	            }else if ( arg_series_slops[i] > 0 ){
	            	end_x = i;
	            }
	        }
	        i=next;
	    }
	    if ( end_x  < 0) return null;
	    return new trough_range(trough_slops_from_x,end_x);
	}

	/**
	 * Jumps to each next rising step and tries to build a crest there; returns what it has once no
	 * rising step remains.
	 */
	public static List<crest_range> find_crests_by_slops(double[] arg_series_slops,int try_range_start_x,int try_range_end_x){
		List<crest_range> crests = new ArrayList<crest_range>();
	    int search_new_crest_from_x = try_range_start_x;
	    crest_range new_crest;
	    while (search_new_crest_from_x < try_range_end_x){
	        if ( (search_new_crest_from_x = find_plus_slop_in_slops(arg_series_slops,search_new_crest_from_x,try_range_end_x)) == -1 ) return crests;
	        if ( (new_crest = find_crest_by_slops(arg_series_slops,search_new_crest_from_x,try_range_end_x)) != null ) {
	        	crests.add(new_crest);
	        	// Resuming at end_x + 1 (after the increment below) keeps crests from overlapping;
	        	// when no crest forms, the search just moves one step past the rising step.
	        	search_new_crest_from_x = new_crest.end_x;
	        }
	        search_new_crest_from_x++;
	    }
	    return crests;
	}

	/**
	 * Returns the first falling step in the crest, or -1. Slope i compares y[i+1] with y[i], so
	 * that index is also the x of the sample where the series tops out.
	 */
	public static int find_peak_by_crest(double[] arg_series_slops,crest_range arg_crest){
	    for ( int i = arg_crest.start_x; i <= arg_crest.end_x; i++)
	    {
	        if ( i >= 0 && i < arg_series_slops.length && arg_series_slops[i] < 0 )
	        	return i;
	    }
	    return -1;
	}

	public static void remove_crest_in_crests(List<crest_range> arg_crests,int arg_crest_index){
	    // A null list or an index of -1 or out of range is ignored, so the remove helpers do
	    // nothing on an empty list.
	    if ( arg_crests != null && arg_crest_index >= 0 && arg_crest_index < arg_crests.size() )
	    	arg_crests.remove(arg_crest_index);
	}

	public static int find_narrowest_crest_in_crests(final List<crest_range> arg_crests){
	    if ( arg_crests ==  null || arg_crests.size()<= 0 ) return -1;
	    int result_index = 0;
	    // Width is end_x - start_x; the strict comparison keeps the earliest crest on a tie.
	    int result_step = arg_crests.get(0).end_x - arg_crests.get(0).start_x;
	    for ( int i = 1; i < arg_crests.size(); i++ )
	    {
	        if ( arg_crests.get(i).end_x - arg_crests.get(i).start_x < result_step ){
	        	result_step = arg_crests.get(i).end_x - arg_crests.get(i).start_x ;
	            result_index = i;
	        }
	    }
	    return result_index;
	}

	public static void remove_narrowest_crest_in_crests(List<crest_range> arg_crests){
	    remove_crest_in_crests(arg_crests, find_narrowest_crest_in_crests(arg_crests));
	}

	public static double the_area_of_crest(double[] arg_original_series_y,crest_range arg_crest){
		// Slope indices are used directly as x positions in the original series.
		linear_equation equ = linear_equation_by_two_point(arg_crest.start_x, arg_original_series_y[arg_crest.start_x], arg_crest.end_x, arg_original_series_y[arg_crest.end_x]);
		double result = 0.0;
		if ( null != equ ){
			 for ( int inde = arg_crest.start_x+1; inde < arg_crest.end_x ; inde++ ){
				 if ( inde >= 0 && inde < arg_original_series_y.length ){
					 // Height of each interior sample above the chord; samples below it add
					 // nothing. y=[0,4,0] with crest (0,2): chord y=0, x=1 adds 4, area 4. A crest
					 // with start_x == end_x gets no equation and area 0.
					 double dy = arg_original_series_y[inde]-(equ.c0+equ.c1*inde);
					 if ( dy > 0 )
						 result += dy;
				 }
			 }
		}
		return result;
	}

	public static int find_minimalarea_crest_in_crests(final double[] arg_original_series_y,final List<crest_range> arg_crests){
	    // Returns the index of the smallest area, the earliest on a tie, or -1 for null or empty
	    // input.
	    if ( arg_original_series_y == null || arg_crests == null || arg_crests.size() <= 0 ) return -1;
	    int result_index = 0;
	    double result_area = the_area_of_crest(arg_original_series_y,arg_crests.get(0));
	    for ( int i = 1; i < arg_crests.size(); i++ )
	    {
	    	double crest_area = the_area_of_crest(arg_original_series_y,arg_crests.get(i));
	        if ( crest_area < result_area ){
	            result_area =  crest_area;
	            result_index = i;
	        }
	    }
	    return result_index;
	}

	public static void remove_minimalarea_crest_in_crests(final double[] arg_original_series_y,List<crest_range> arg_crests)
	{
	    remove_crest_in_crests(arg_crests, find_minimalarea_crest_in_crests(arg_original_series_y,arg_crests));
	}

	/**
	 * Indices into the slope array: start_x is the first falling step, end_x the last rising step
	 * before the slopes fall again.
	 */
	public static final class trough_range{
	    public int start_x;
	    public int end_x;
	    public trough_range(int sx,int ex){
	        start_x=sx;
	        end_x=ex;
	    }
	}

	/**
	 * Same loop as find_crests_by_slops, driven by falling steps and troughs.
	 */
	public static List<trough_range> find_troughs_by_slops(double[] arg_series_slops,int try_range_start_x,int try_range_end_x)
	{
	    int search_new_trough_from_x = try_range_start_x;
	    List<trough_range> troughs = new ArrayList<trough_range>();
	    trough_range new_trough;
	    while ( search_new_trough_from_x < try_range_end_x ){
	        if ( (search_new_trough_from_x = find_minus_slop_in_slops(arg_series_slops,search_new_trough_from_x,try_range_end_x)) == -1 ) return troughs;
	        if ( (new_trough = find_trough_by_slops(arg_series_slops,search_new_trough_from_x,try_range_end_x)) != null ){
	        	troughs.add(new_trough);
	        	search_new_trough_from_x = new_trough.end_x;
	        }
	        search_new_trough_from_x++;
	    }
	    return troughs;
	}

	public static int find_valley_by_trough(double[] arg_series_slops,trough_range arg_trough){
	    // The first rising step in the trough is also the x of the lowest sample.
	    for ( int i = arg_trough.start_x ; i <= arg_trough.end_x ; i++ )
	    {
	        if ( i >= 0 && i < arg_series_slops.length && arg_series_slops[i] > 0 )return i;
	    }
	    return -1;
	}

	public DSPointUtils() {
		super();
	}

}
