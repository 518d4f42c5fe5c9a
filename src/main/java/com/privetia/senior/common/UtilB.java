/*
 * Keeps public integer fields with fixed starting values, and methods that compute results from
 * them while also overwriting several of them, so each result depends on which methods already ran
 * on the same instance. The combining methods call the single-step ones left to right, as Java
 * evaluates operands.
 */
package com.privetia.senior.common;

public class UtilB {

	public int rowStride = 3;

	public int startIndex = 39;

	public int endMarker = 35;

	public int lowBound = -97;

	public int pageSize = 6;

	public int marginSpan = 16;

	public int seedSix = 26;

	public int stepTwo = 22;

	public int cursorSeven = 6;

	public int ceilingValue = 236;

	public int shiftNegative = -126;

	public int resultTwentySix = 6;

	public int countA = 36;

	public int lastIndex = 6;

	public int spanBase = 96;

	public int tempThirty = 6;

	public int laneFour = 6;

	public int laneFive = 6;

	public int cursorBase = 16;

	public int stepThirtyTwo = 12;

	public int fieldThirtySix = 6;

	public int flagSixteen = 6;

	public int gapFifteen = 6;

	public int hintThirtyEight = -96;

	public int bias41 = 16;

	public int bias44 = 6;

	public int bias45 = 73;

	public int bias35 = -66;

	public int scale46 = 4;

	public int scale47 = 69;

	public int originOne = 1;

	/**
	 * On a fresh instance originOne becomes 16 and lastIndex 15, so the result is 16 + 15 = 31.
	 */
	public int setupPrimary() {
		int base = cursorBase;
		originOne = base;
		return base + (lastIndex = base - 1);
	}

	/**
	 * resultTwentySix flips between 6 and 10 on each call (16 - 6, then 16 - 10), which changes
	 * calcTertiary's next result; cursorSeven is 6 - 12 + 1 = -5 before setupPrimary has run and 4
	 * after.
	 */
	public int adjustSecondary() {
		resultTwentySix = cursorBase - resultTwentySix;
		int last = lastIndex;
		cursorSeven = last - stepThirtyTwo + 1;
		return originOne - last;
	}

	/**
	 * Fresh: deriveOffsetFive gives 16 + (16 + 38) = 70, so pageSize = 69 + 70 - 6 = 133 and the
	 * result is 139.
	 */
	public int calcTertiary() {
		return (pageSize = scale47 + deriveOffsetFive() - resultTwentySix)
				+ laneFive;
	}

	public int resetUnit() {
		flagSixteen = 1;
		return 1 - startIndex;
	}

	public int deriveOffsetFive() {
		return bias41 + (tempThirty = cursorBase - resetUnit());
	}

	public int deriveOffsetSix() {
		return endMarker + (gapFifteen = -(tempThirty = cursorBase - cursorSeven)
				- bias45);
	}

	public int deriveOffsetSeven() {
		spanBase = cursorBase - bias35;
		return endMarker + shiftNegative - 1;
	}

	/**
	 * Grows by cursorBase on each call: 42, then 58, 74, and it wraps on int overflow after enough
	 * calls.
	 */
	public int bumpSix() {
		return seedSix = cursorBase + seedSix;
	}

	public int deriveOffsetNine() {
		flagSixteen = cursorBase - 1;
		return spanBase + stepTwo;
	}

	public int differenceOneNine() {
		return setupPrimary() - deriveOffsetNine();
	}

	public int differenceThreeEight() {
		return calcTertiary() - bumpSix();
	}

	public int sumThreeEight() {
		return calcTertiary() + bumpSix();
	}

	public int differenceOneEight() {
		return setupPrimary() - bumpSix();
	}

	public int sumNineFive() {
		return deriveOffsetNine() + deriveOffsetFive();
	}

	public int combineThreeOneEight() {
		return calcTertiary() - setupPrimary() - bumpSix();
	}

	/**
	 * calcTertiary runs first, so it still sees resultTwentySix from before this call's flip.
	 */
	public int sumThreeTwo() {
		return calcTertiary() + adjustSecondary();
	}

	public int sumSixOne() {
		return deriveOffsetSix() + setupPrimary();
	}

	public int differenceFourEightEight() {
		return resetUnit() - bumpSix() - bumpSix();
	}

	public int differenceSevenTwo() {
		return deriveOffsetSeven() - adjustSecondary();
	}

	public int differenceOneTwo() {
		return setupPrimary() - adjustSecondary();
	}

	public int combineThreeOneFiveNine() {
		return calcTertiary() + setupPrimary() - deriveOffsetFive() - deriveOffsetNine();
	}
}
